/*
 * Gives typed access to the views of the activity_faqactivity layout: a back button plus ten
 * numbered rows. Each row is made of a question container, an answer text and an arrow image.
 * inflate builds the tree and passes its root to bind. bind looks up thirty-one child views by ID:
 * the back button first, then all question rows, all answers and all arrows. It builds the binding
 * only when every one is found, and reports the first missing ID through a NullPointerException.
 * The root element must be a MyThemeLinearLayout, because bind casts it to that type.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentenix.notchscreenviex.R;
import com.zentenix.notchscreenviex.customthemeviews.MyThemeLinearLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for the FAQ screen (R.layout.activity_faqactivity): a back button and ten questions,
 * each with its answer panel and arrow. Question N is R.id.faqlayoutN, its answer R.id.faqdesN and
 * its arrow R.id.img_faqN.
 */
public final class FaqLayoutBinding {
  /**
   * Typed as MyThemeLinearLayout because bind casts the root to it; getRoot hands back this same
   * instance.
   */
  @NonNull
  public final MyThemeLinearLayout rootView;

  /**
   * Bound from R.id.backButton, the same ID name CricScoreBinding binds, but here the view must be
   * a LinearLayout or the typed assignment in bind fails.
   */
  @NonNull
  public final LinearLayout backButton;

  /**
   * Question N's container. It is paired with answerN and arrowN only by the shared number;
   * nothing in this class links them.
   */
  @NonNull
  public final LinearLayout question1;

  @NonNull
  public final LinearLayout question2;

  @NonNull
  public final LinearLayout question3;

  @NonNull
  public final LinearLayout question4;

  @NonNull
  public final LinearLayout question5;

  @NonNull
  public final LinearLayout question6;

  @NonNull
  public final LinearLayout question7;

  @NonNull
  public final LinearLayout question8;

  @NonNull
  public final LinearLayout question9;

  @NonNull
  public final LinearLayout question10;

  /**
   * Answer texts, one per question, bound from faqdes1 to faqdes10.
   */
  @NonNull
  public final TextView answer1;

  @NonNull
  public final TextView answer2;

  @NonNull
  public final TextView answer3;

  @NonNull
  public final TextView answer4;

  @NonNull
  public final TextView answer5;

  @NonNull
  public final TextView answer6;

  @NonNull
  public final TextView answer7;

  @NonNull
  public final TextView answer8;

  @NonNull
  public final TextView answer9;

  @NonNull
  public final TextView answer10;

  /**
   * Arrow images, one per question, bound from img_faq1 to img_faq10.
   */
  @NonNull
  public final ImageView arrow1;

  @NonNull
  public final ImageView arrow2;

  @NonNull
  public final ImageView arrow3;

  @NonNull
  public final ImageView arrow4;

  @NonNull
  public final ImageView arrow5;

  @NonNull
  public final ImageView arrow6;

  @NonNull
  public final ImageView arrow7;

  @NonNull
  public final ImageView arrow8;

  @NonNull
  public final ImageView arrow9;

  @NonNull
  public final ImageView arrow10;

  /**
   * Parameter order is root, back button, then the three groups of ten in the order bind looks
   * them up. bind passes them positionally, so any reorder here must be mirrored in that call.
   */
  public FaqLayoutBinding(@NonNull MyThemeLinearLayout rootView,
      @NonNull LinearLayout backButton,
      @NonNull LinearLayout question1,
      @NonNull LinearLayout question2,
      @NonNull LinearLayout question3,
      @NonNull LinearLayout question4,
      @NonNull LinearLayout question5,
      @NonNull LinearLayout question6,
      @NonNull LinearLayout question7,
      @NonNull LinearLayout question8,
      @NonNull LinearLayout question9,
      @NonNull LinearLayout question10,
      @NonNull TextView answer1,
      @NonNull TextView answer2,
      @NonNull TextView answer3,
      @NonNull TextView answer4,
      @NonNull TextView answer5,
      @NonNull TextView answer6,
      @NonNull TextView answer7,
      @NonNull TextView answer8,
      @NonNull TextView answer9,
      @NonNull TextView answer10,
      @NonNull ImageView arrow1,
      @NonNull ImageView arrow2,
      @NonNull ImageView arrow3,
      @NonNull ImageView arrow4,
      @NonNull ImageView arrow5,
      @NonNull ImageView arrow6,
      @NonNull ImageView arrow7,
      @NonNull ImageView arrow8,
      @NonNull ImageView arrow9,
      @NonNull ImageView arrow10) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.question1 = question1;
    this.question2 = question2;
    this.question3 = question3;
    this.question4 = question4;
    this.question5 = question5;
    this.question6 = question6;
    this.question7 = question7;
    this.question8 = question8;
    this.question9 = question9;
    this.question10 = question10;
    this.answer1 = answer1;
    this.answer2 = answer2;
    this.answer3 = answer3;
    this.answer4 = answer4;
    this.answer5 = answer5;
    this.answer6 = answer6;
    this.answer7 = answer7;
    this.answer8 = answer8;
    this.answer9 = answer9;
    this.answer10 = answer10;
    this.arrow1 = arrow1;
    this.arrow2 = arrow2;
    this.arrow3 = arrow3;
    this.arrow4 = arrow4;
    this.arrow5 = arrow5;
    this.arrow6 = arrow6;
    this.arrow7 = arrow7;
    this.arrow8 = arrow8;
    this.arrow9 = arrow9;
    this.arrow10 = arrow10;
  }

  /**
   * Returns the MyThemeLinearLayout type rather than View, so callers can use its own methods
   * without a cast.
   */
  @NonNull
  public MyThemeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent, so the root gets no container layout
   * parameters and stays detached.
   */
  @NonNull
  public static FaqLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaqLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the root's layout parameters can be derived from it. The false flag
    // keeps the inflater from attaching, so the addView below is the single attach.
    View root = inflater.inflate(R.layout.activity_faqactivity, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first ID in lookup order that no child has. It
   * fails with ClassCastException when a view has the right ID but the wrong type, since each
   * typed assignment and the final root cast are checked at run time.
   */
  @NonNull
  public static FaqLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Keep the id assignment before each lookup. The message after the block reads id to name the
    // missing view.
    missingId: {
      // Lookups go back button first, then question rows 1 to 10, answers 1 to 10 and arrows 1 to
      // 10. With both faqlayout3 and faqdes1 missing, for example, faqlayout3 is reported because
      // it is searched first.
      id = R.id.backButton;
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.faqlayout1;
      LinearLayout question1 = ViewBindings.findChildViewById(rootView, id);
      if (question1 == null) {
        break missingId;
      }

      id = R.id.faqlayout2;
      LinearLayout question2 = ViewBindings.findChildViewById(rootView, id);
      if (question2 == null) {
        break missingId;
      }

      id = R.id.faqlayout3;
      LinearLayout question3 = ViewBindings.findChildViewById(rootView, id);
      if (question3 == null) {
        break missingId;
      }

      id = R.id.faqlayout4;
      LinearLayout question4 = ViewBindings.findChildViewById(rootView, id);
      if (question4 == null) {
        break missingId;
      }

      id = R.id.faqlayout5;
      LinearLayout question5 = ViewBindings.findChildViewById(rootView, id);
      if (question5 == null) {
        break missingId;
      }

      id = R.id.faqlayout6;
      LinearLayout question6 = ViewBindings.findChildViewById(rootView, id);
      if (question6 == null) {
        break missingId;
      }

      id = R.id.faqlayout7;
      LinearLayout question7 = ViewBindings.findChildViewById(rootView, id);
      if (question7 == null) {
        break missingId;
      }

      id = R.id.faqlayout8;
      LinearLayout question8 = ViewBindings.findChildViewById(rootView, id);
      if (question8 == null) {
        break missingId;
      }

      id = R.id.faqlayout9;
      LinearLayout question9 = ViewBindings.findChildViewById(rootView, id);
      if (question9 == null) {
        break missingId;
      }

      id = R.id.faqlayout10;
      LinearLayout question10 = ViewBindings.findChildViewById(rootView, id);
      if (question10 == null) {
        break missingId;
      }

      // Answers start here, reached only after all ten question rows have been found.
      id = R.id.faqdes1;
      TextView answer1 = ViewBindings.findChildViewById(rootView, id);
      if (answer1 == null) {
        break missingId;
      }

      id = R.id.faqdes2;
      TextView answer2 = ViewBindings.findChildViewById(rootView, id);
      if (answer2 == null) {
        break missingId;
      }

      id = R.id.faqdes3;
      TextView answer3 = ViewBindings.findChildViewById(rootView, id);
      if (answer3 == null) {
        break missingId;
      }

      id = R.id.faqdes4;
      TextView answer4 = ViewBindings.findChildViewById(rootView, id);
      if (answer4 == null) {
        break missingId;
      }

      id = R.id.faqdes5;
      TextView answer5 = ViewBindings.findChildViewById(rootView, id);
      if (answer5 == null) {
        break missingId;
      }

      id = R.id.faqdes6;
      TextView answer6 = ViewBindings.findChildViewById(rootView, id);
      if (answer6 == null) {
        break missingId;
      }

      id = R.id.faqdes7;
      TextView answer7 = ViewBindings.findChildViewById(rootView, id);
      if (answer7 == null) {
        break missingId;
      }

      id = R.id.faqdes8;
      TextView answer8 = ViewBindings.findChildViewById(rootView, id);
      if (answer8 == null) {
        break missingId;
      }

      id = R.id.faqdes9;
      TextView answer9 = ViewBindings.findChildViewById(rootView, id);
      if (answer9 == null) {
        break missingId;
      }

      id = R.id.faqdes10;
      TextView answer10 = ViewBindings.findChildViewById(rootView, id);
      if (answer10 == null) {
        break missingId;
      }

      // Arrows come last; reaching here means the back button, every row and every answer were
      // found.
      id = R.id.img_faq1;
      ImageView arrow1 = ViewBindings.findChildViewById(rootView, id);
      if (arrow1 == null) {
        break missingId;
      }

      id = R.id.img_faq2;
      ImageView arrow2 = ViewBindings.findChildViewById(rootView, id);
      if (arrow2 == null) {
        break missingId;
      }

      id = R.id.img_faq3;
      ImageView arrow3 = ViewBindings.findChildViewById(rootView, id);
      if (arrow3 == null) {
        break missingId;
      }

      id = R.id.img_faq4;
      ImageView arrow4 = ViewBindings.findChildViewById(rootView, id);
      if (arrow4 == null) {
        break missingId;
      }

      id = R.id.img_faq5;
      ImageView arrow5 = ViewBindings.findChildViewById(rootView, id);
      if (arrow5 == null) {
        break missingId;
      }

      id = R.id.img_faq6;
      ImageView arrow6 = ViewBindings.findChildViewById(rootView, id);
      if (arrow6 == null) {
        break missingId;
      }

      id = R.id.img_faq7;
      ImageView arrow7 = ViewBindings.findChildViewById(rootView, id);
      if (arrow7 == null) {
        break missingId;
      }

      id = R.id.img_faq8;
      ImageView arrow8 = ViewBindings.findChildViewById(rootView, id);
      if (arrow8 == null) {
        break missingId;
      }

      id = R.id.img_faq9;
      ImageView arrow9 = ViewBindings.findChildViewById(rootView, id);
      if (arrow9 == null) {
        break missingId;
      }

      id = R.id.img_faq10;
      ImageView arrow10 = ViewBindings.findChildViewById(rootView, id);
      if (arrow10 == null) {
        break missingId;
      }

      // The root cast happens only after all thirty-one lookups succeed, so a root of the wrong
      // type surfaces here as ClassCastException, not as a missing ID.
      return new FaqLayoutBinding((MyThemeLinearLayout) rootView, backButton, question1,
          question2, question3, question4, question5, question6, question7, question8, question9,
          question10, answer1, answer2, answer3, answer4, answer5, answer6, answer7, answer8,
          answer9, answer10, arrow1, arrow2, arrow3, arrow4,
          arrow5, arrow6, arrow7, arrow8, arrow9, arrow10);
    }
    // Reached only through a break, with id naming the failed lookup; getResourceName gives the
    // package-qualified entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
