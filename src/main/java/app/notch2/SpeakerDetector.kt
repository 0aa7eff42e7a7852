/*
 * Holds two pairs of multilingual keyword lists, one pair labelled speaker and one labelled
 * earpiece, and chooses which list of a pair to hand out based on an app's package name. Packages
 * that pass the CallKeywordMatcher dialer test get the full lists, and every other package,
 * including a null package name, gets the shorter fallback lists. speakerKeywordsFor and
 * earpieceKeywordsFor run the same two-stage test: a case-insensitive substring check against
 * dialerPackagePatterns(), then a case-insensitive whole-name check against dialerPackageNames().
 * isCallNotification reuses that test and adds the notification's category and ongoing flag.
 * Nothing here changes after initialisation, so the functions need no call order and share no
 * mutable state.
 */
package app.notch2

import android.app.Notification
import android.service.notification.StatusBarNotification
import app.recorder.CallKeywordMatcher
import com.google.android.gms.common.util.CollectionUtils

/**
 * Singleton whose only state is the four keyword lists. Kotlin builds them once, when the object
 * is first accessed, and nothing in this object reassigns or mutates them afterwards. Every
 * function asks CallKeywordMatcher for its collections on each call and caches nothing, so
 * whatever the matcher returns at that moment decides the outcome. The lists keep repeated
 * entries, such as "speaker" and "handsfree" several times over. The phrase "speaker off" sits in
 * both the speaker and the earpiece lists, in the full pair and in the fallback pair alike. Any
 * code that checks one text against both lists can therefore get a hit in each and has to decide
 * which one wins.
 */
internal object SpeakerDetector {
    
    /**
     * Comprehensive speaker keywords in multiple languages
     * Includes command phrases and individual words for natural language detection
     */
    val speakerKeywords = listOf(
        // English - Common phrases and variations
        "speaker", "speakerphone", "loudspeaker", "speaker on", "speaker off",
        "audio", "handsfree",
        
        // Hindi
        "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
        "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940",
        
        // Gujarati
        "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0", "\u0ab2\u0abe\u0a89\u0aa1\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
        "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0a9a\u0abe\u0ab2\u0ac1", "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0aac\u0a82\u0aa7",
        "\u0ab9\u0ac7\u0aa8\u0acd\u0aa1\u0acd\u0ab8\u0aab\u0acd\u0ab0\u0ac0",
        
        // Marathi - Similar to Hindi
        "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
        "\u0939\u0901\u0921\u094d\u0938\u092b\u094d\u0930\u0940",
        
        // Bengali
        "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0", "\u09b2\u09be\u0989\u09a1\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0",
        "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0 \u099a\u09be\u09b2\u09c1", "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0 \u09ac\u09a8\u09cd\u09a7",
        "\u09b9\u09cd\u09af\u09be\u09a8\u09cd\u09a1\u09b8\u09ab\u09cd\u09b0\u09bf",
        
        // Tamil
        "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
        "\u0bb2\u0bb5\u0bc1\u0b9f\u0bcd\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
        "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0ba9\u0bcd",
        "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0b83\u0baa\u0bcd",
        "\u0b95\u0bc8\u0b95\u0bb3\u0bcd\u0ba8\u0bc0\u0b95\u0bcd\u0b95\u0bc1",
        
        // Telugu
        "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
        "\u0c32\u0c4c\u0c21\u0c4d\u200c\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
        "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c28\u0c4d",
        "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c2b\u0c4d",
        "\u0c39\u0c4d\u0c2f\u0c3e\u0c02\u0c21\u0c4d\u0c38\u0c4d\u200c\u0c2b\u0c4d\u0c30\u0c40",
        
        // Kannada
        "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd",
        "\u0cb2\u0ccc\u0ca1\u0ccd\u200c\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd",
        "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd \u0c86\u0ca8\u0ccd",
        "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd \u0c86\u0cab\u0ccd",
        "\u0cb9\u0ccd\u0caf\u0cbe\u0c82\u0ca1\u0ccd\u0cb8\u0ccd\u200c\u0cab\u0ccd\u0cb0\u0cc0",
        
        // Malayalam
        "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c",
        "\u0d32\u0d57\u0d21\u0d4d\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c",
        "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c \u0d13\u0d7a",
        "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c \u0d13\u0d2b\u0d4d",
        "\u0d39\u0d3e\u0d7b\u0d21\u0d4d\u0d38\u0d4d\u0d2b\u0d4d\u0d30\u0d40",
        
        // Punjabi
        "\u0a38\u0a2a\u0a40\u0a15\u0a30", "\u0a32\u0a3e\u0a0a\u0a21\u0a38\u0a2a\u0a40\u0a15\u0a30",
        "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a1a\u0a3e\u0a32\u0a42", "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a2c\u0a70\u0a26",
        "\u0a39\u0a48\u0a02\u0a21\u0a38\u0a2b\u0a4d\u0a30\u0a40",
        
        // Urdu
        "\u0633\u067e\u06cc\u06a9\u0631", "\u0644\u0627\u0624\u0688 \u0633\u067e\u06cc\u06a9\u0631",
        "\u0633\u067e\u06cc\u06a9\u0631 \u0622\u0646", "\u0633\u067e\u06cc\u06a9\u0631 \u0622\u0641",
        "\u06c1\u06cc\u0646\u0688\u0632 \u0641\u0631\u06cc",
        
        // Arabic
        "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a", "\u0633\u0645\u0627\u0639\u0629",
        "\u0645\u0643\u0628\u0631 \u0635\u0648\u062a",
        "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a \u062a\u0634\u063a\u064a\u0644",
        "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a \u0625\u064a\u0642\u0627\u0641",
        "\u0628\u062f\u0648\u0646 \u064a\u062f\u064a\u0646",
        
        // Persian
        "\u0628\u0644\u0646\u062f\u06af\u0648", "\u0627\u0633\u067e\u06cc\u06a9\u0631",
        "\u0628\u0644\u0646\u062f\u06af\u0648 \u0631\u0648\u0634\u0646", "\u0628\u0644\u0646\u062f\u06af\u0648 \u062e\u0627\u0645\u0648\u0634",
        "\u0647\u0646\u062f\u0632\u0641\u0631\u06cc",
        
        // Chinese - Simplified and Traditional
        "\u626c\u58f0\u5668", "\u5587\u53ed", "\u626c\u58f0\u5668\u5f00\u542f", "\u626c\u58f0\u5668\u5173\u95ed", "\u514d\u63d0",
        "\u63da\u8072\u5668", "\u5587\u53ed", "\u63da\u8072\u5668\u958b\u555f", "\u63da\u8072\u5668\u95dc\u9589", "\u514d\u63d0",
        
        // Japanese
        "\u30b9\u30d4\u30fc\u30ab\u30fc", "\u62e1\u58f0\u5668", "\u30b9\u30d4\u30fc\u30ab\u30fc\u30aa\u30f3",
        "\u30b9\u30d4\u30fc\u30ab\u30fc\u30aa\u30d5", "\u30cf\u30f3\u30ba\u30d5\u30ea\u30fc",
        
        // Korean
        "\uc2a4\ud53c\ucee4", "\ud655\uc131\uae30", "\uc2a4\ud53c\ucee4 \ucf1c\uae30", "\uc2a4\ud53c\ucee4 \ub044\uae30",
        "\ud578\uc988\ud504\ub9ac",
        
        // Indonesian & Malay
        "pengeras suara", "speaker", "pengeras suara hidup", "pengeras suara mati", "handsfree",
        "pembesar suara", "speaker", "pembesar suara hidup", "pembesar suara mati", "handsfree",
        
        // Thai
        "\u0e25\u0e33\u0e42\u0e1e\u0e07", "\u0e2a\u0e1b\u0e35\u0e01\u0e40\u0e01\u0e2d\u0e23\u0e4c",
        "\u0e40\u0e1b\u0e34\u0e14\u0e25\u0e33\u0e42\u0e1e\u0e07", "\u0e1b\u0e34\u0e14\u0e25\u0e33\u0e42\u0e1e\u0e07",
        "\u0e41\u0e2e\u0e19\u0e14\u0e4c\u0e1f\u0e23\u0e35",
        
        // Vietnamese
        "loa", "loa ngo\u00e0i", "b\u1eadt loa", "t\u1eaft loa", "r\u1ea3nh tay",
        
        // Russian
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
        "\u0433\u0440\u043e\u043c\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b\u044c",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0432\u043a\u043b\u044e\u0447\u0435\u043d",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d",
        "\u0433\u0440\u043e\u043c\u043a\u0430\u044f \u0441\u0432\u044f\u0437\u044c",
        
        // Ukrainian
        "\u0434\u0438\u043d\u0430\u043c\u0456\u043a",
        "\u0433\u0443\u0447\u043d\u043e\u043c\u043e\u0432\u0435\u0446\u044c",
        "\u0434\u0438\u043d\u0430\u043c\u0456\u043a \u0443\u0432\u0456\u043c\u043a\u043d\u0435\u043d\u043e",
        "\u0434\u0438\u043d\u0430\u043c\u0456\u043a \u0432\u0438\u043c\u043a\u043d\u0435\u043d\u043e",
        "\u0433\u0443\u0447\u043d\u0438\u0439 \u0437\u0432\u2019\u044f\u0437\u043e\u043a",
        
        // French
        "haut-parleur", "haut parleur", "haut-parleur activ\u00e9", "haut-parleur d\u00e9sactiv\u00e9", "mains libres",
        
        // Spanish
        "altavoz", "altoparlante", "bocina", "altavoz encendido", "altavoz apagado", "manos libres",
        
        // Italian
        "altoparlante", "vivavoce", "altoparlante acceso", "altoparlante spento", "mani libere",
        
        // Portuguese
        "alto-falante", "viva-voz", "alto-falante ligado", "alto-falante desligado", "m\u00e3os livres",
        
        // German
        "lautsprecher", "freisprecher", "lautsprecher ein", "lautsprecher aus", "freisprech",
        
        // Polish
        "g\u0142o\u015bnik", "g\u0142o\u015bnom\u00f3wi\u0105cy", "g\u0142o\u015bnik w\u0142\u0105czony",
        "g\u0142o\u015bnik wy\u0142\u0105czony", "g\u0142o\u015bnom\u00f3wi\u0105cy",
        
        // Czech
        "reproduktor", "hlasit\u00fd telefon", "reproduktor zapnut\u00fd", "reproduktor vypnut\u00fd", "handsfree",
        
        // Slovak
        "reproduktor", "hlasit\u00fd telef\u00f3n", "reproduktor zapnut\u00fd", "reproduktor vypnut\u00fd", "handsfree",
        
        // Hungarian
        "hangsz\u00f3r\u00f3", "kihangos\u00edt\u00f3", "hangsz\u00f3r\u00f3 bekapcsolva", "hangsz\u00f3r\u00f3 kikapcsolva",
        "kihangos\u00edt\u00f3",
        
        // Romanian
        "difuzor", "vorbitor", "difuzor pornit", "difuzor oprit", "m\u00e2ini libere",
        
        // Dutch
        "luidspreker", "speaker", "luidspreker aan", "luidspreker uit", "handsfree",
        
        // Swedish
        "h\u00f6gtalare", "h\u00f6gtalartelefon", "h\u00f6gtalare p\u00e5", "h\u00f6gtalare av", "handsfree",
        
        // Danish
        "h\u00f8jttaler", "h\u00f8jttalertelefon", "h\u00f8jttaler t\u00e6ndt", "h\u00f8jttaler slukket", "h\u00e5ndfri",
        
        // Norwegian
        "h\u00f8yttaler", "h\u00f8yttalertelefon", "h\u00f8yttaler p\u00e5", "h\u00f8yttaler av", "handsfree",
        
        // Greek
        "\u03b7\u03c7\u03b5\u03af\u03bf", "\u03bc\u03b5\u03b3\u03ac\u03c6\u03c9\u03bd\u03bf",
        "\u03b7\u03c7\u03b5\u03af\u03bf \u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03bc\u03ad\u03bd\u03bf",
        "\u03b7\u03c7\u03b5\u03af\u03bf \u03b1\u03c0\u03b5\u03bd\u03b5\u03c1\u03b3\u03bf\u03c0\u03bf\u03b9\u03b7\u03bc\u03ad\u03bd\u03bf",
        "\u03b1\u03bd\u03bf\u03b9\u03c7\u03c4\u03ae \u03b1\u03ba\u03c1\u03cc\u03b1\u03c3\u03b7",
        
        // Turkish
        "hoparl\u00f6r", "hoparl\u00f6r a\u00e7\u0131k", "hoparl\u00f6r kapal\u0131", "eller serbest", "dinamik",
        
        // Bulgarian
        "\u0432\u0438\u0441\u043e\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b",
        "\u0432\u0438\u0441\u043e\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b \u0432\u043a\u043b\u044e\u0447\u0435\u043d",
        "\u0432\u0438\u0441\u043e\u043a\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u0435\u043b \u0438\u0437\u043a\u043b\u044e\u0447\u0435\u043d",
        "\u0441\u0432\u043e\u0431\u043e\u0434\u043d\u0438 \u0440\u044a\u0446\u0435",
        
        // Georgian
        "\u10e1\u10de\u10d8\u10d9\u10d4\u10e0\u10d8", "\u10ee\u10db\u10d0\u10db\u10d0\u10e6\u10da\u10d0",
        "\u10e1\u10de\u10d8\u10d9\u10d4\u10e0\u10d8 \u10e9\u10d0\u10e0\u10d7\u10e3\u10da\u10d8",
        "\u10e1\u10de\u10d8\u10d9\u10d4\u10e0\u10d8 \u10d2\u10d0\u10db\u10dd\u10e0\u10d7\u10e3\u10da\u10d8",
        "\u10ee\u10d4\u10da\u10d8\u10e1\u10e3\u10e4\u10d0\u10da\u10d8",
        
        // Armenian
        "\u0562\u0561\u0580\u0571\u0580\u0561\u056d\u0578\u057d",
        "\u0562\u0561\u0580\u0571\u0580\u0561\u056d\u0578\u057d\u0568 \u0574\u056b\u0561\u0581\u057e\u0561\u056e",
        "\u0562\u0561\u0580\u0571\u0580\u0561\u056d\u0578\u057d\u0568 \u0561\u0576\u057b\u0561\u057f\u057e\u0561\u056e",
        "\u0571\u0565\u057c\u0584\u0565\u0580\u0576 \u0561\u0566\u0561\u057f",
        
        // Azerbaijani
        "s\u0259sucaldan", "s\u0259sucaldan a\u00e7\u0131q", "s\u0259sucaldan ba\u011fl\u0131", "\u0259lsiz",
        
        // Uzbek
        "karnay", "karnay yoqilgan", "karnay o\u2018chirilgan", "qulay aloqa",
        
        // Croatian / Serbian
        "zvu\u010dnik", "glasnogovornik", "zvu\u010dnik uklju\u010den", "zvu\u010dnik isklju\u010den", "handsfree",
        
        // Albanian
        "altoparlant", "z\u00ebdh\u00ebn\u00ebs", "altoparlant ndezur", "altoparlant fikur", "duar t\u00eb lira",
        
        // Amharic
        "\u1235\u1352\u12a8\u122d", "\u120b\u12cd\u12f5\u1235\u1352\u12a8\u122d",
        "\u1235\u1352\u12a8\u122d \u1260\u122d\u1277\u120d", "\u1235\u1352\u12a8\u122d \u1320\u134d\u1277\u120d",
        "\u12a5\u1306\u127d \u1290\u133b",
        
        // Assamese
        "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0", "\u09b2\u09be\u0989\u09a1\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0",
        "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0 \u0985\u09a8", "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09f0 \u0985\u09ab",
        "\u09b9\u09cd\u09af\u09be\u09a8\u09cd\u09a1\u099b\u09ab\u09cd\u09f0\u09c0",
        
        // Burmese
        "\u1005\u1015\u102e\u1000\u102c", "\u101c\u103e\u102d\u102f\u1000\u103a\u1005\u1015\u102e\u1000\u102c",
        "\u1005\u1015\u102e\u1000\u102c\u1016\u103d\u1004\u1037\u103a", "\u1005\u1015\u102e\u1000\u102c\u1015\u102d\u1010\u103a",
        "\u101c\u1000\u103a\u101c\u103d\u1010\u103a",
        
        // Cebuano
        "speaker", "kusog nga speaker", "speaker on", "speaker off", "handsfree",
        
        // Filipino (Tagalog)
        "speaker", "loudspeaker", "speaker bukas", "speaker sarado", "handsfree",
        
        // Hausa
        "lasifikar", "murya mai \u0199arfi", "lasifikar kunna", "lasifikar kashe", "hannu kyauta",
        
        // Hebrew
        "\u05e8\u05de\u05e7\u05d5\u05dc", "\u05e8\u05de\u05e7\u05d5\u05dc \u05d7\u05d6\u05e7",
        "\u05e8\u05de\u05e7\u05d5\u05dc \u05d3\u05dc\u05d5\u05e7", "\u05e8\u05de\u05e7\u05d5\u05dc \u05db\u05d1\u05d5\u05d9",
        "\u05d9\u05d3\u05d9\u05d9\u05dd \u05d7\u05d5\u05e4\u05e9\u05d9\u05d5\u05ea",
        
        // Kazakh
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
        "\u0434\u0430\u0443\u044b\u0441 \u0437\u043e\u0440\u0430\u0439\u0442\u049b\u044b\u0448",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u049b\u043e\u0441\u0443\u043b\u044b",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u04e9\u0448\u0456\u0440\u0443\u043b\u0456",
        "\u049b\u043e\u043b\u0441\u044b\u0437",
        
        // Khmer
        "\u17a7\u1794\u1780\u179a\u178e\u17cd\u1794\u17c6\u1796\u1784\u179f\u17c6\u17a1\u17c1\u1784",
        "\u179f\u17d2\u1796\u17b8\u1780\u1783\u17d0\u179a",
        "\u1794\u17be\u1780\u179f\u17d2\u1796\u17b8\u1780\u1783\u17d0\u179a",
        "\u1794\u17b7\u1791\u179f\u17d2\u1796\u17b8\u1780\u1783\u17d0\u179a", "\u17a5\u178f\u178a\u17c3",
        
        // Lao
        "\u0ea5\u0eb3\u0ec2\u0e9e\u0e87", "\u0eaa\u0ebd\u0e87\u0e94\u0eb1\u0e87",
        "\u0ec0\u0e9b\u0eb5\u0e94\u0ea5\u0eb3\u0ec2\u0e9e\u0e87", "\u0e9b\u0eb4\u0e94\u0ea5\u0eb3\u0ec2\u0e9e\u0e87",
        "\u0e9f\u0ea3\u0eb5\u0ec1\u0eae\u0e99\ufffd",
        
        // Latvian
        "ska\u013crunis", "ska\u013cais t\u0101lrunis", "ska\u013crunis iesl\u0113gts", "ska\u013crunis izsl\u0113gts",
        "br\u012bvroku",
        
        // Lithuanian
        "garsiakalbis", "garsinis telefonas", "garsiakalbis \u012fjungtas", "garsiakalbis i\u0161jungtas",
        "laisv\u0173 rank\u0173",
        
        // Macedonian
        "\u0437\u0432\u0443\u0447\u0438\u043d\u0438\u043a", "\u0433\u043b\u0430\u0441\u043d\u0438\u043a",
        "\u0437\u0432\u0443\u0447\u0438\u043d\u0438\u043a \u0432\u043a\u043b\u0443\u0447\u0435\u043d",
        "\u0437\u0432\u0443\u0447\u0438\u043d\u0438\u043a \u0438\u0441\u043a\u043b\u0443\u0447\u0435\u043d",
        "\u0441\u043b\u043e\u0431\u043e\u0434\u043d\u0438 \u0440\u0430\u0446\u0435",
        
        // Nepali
        "\u0938\u094d\u092a\u093f\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u093f\u0915\u0930",
        "\u0938\u094d\u092a\u093f\u0915\u0930 \u0916\u0941\u0932\u093e", "\u0938\u094d\u092a\u093f\u0915\u0930 \u092c\u0928\u094d\u0926",
        "\u0939\u093e\u0924\u092e\u0941\u0915\u094d\u0924",
        
        // Pashto
        "\u0633\u067e\u06cc\u06a9\u0631", "\u0644\u0648\u0689 \u0633\u067e\u06cc\u06a9\u0631",
        "\u0633\u067e\u06cc\u06a9\u0631 \u0641\u0639\u0627\u0644", "\u0633\u067e\u06cc\u06a9\u0631 \u063a\u06cc\u0631\u0641\u0639\u0627\u0644",
        "\u0644\u0627\u0633\u0648\u0646\u0647 \u0627\u0632\u0627\u062f",
        
        // Sinhala
        "\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca",
        "\u0dbd\u0dc0\u0dd4\u0da9\u0dca\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca",
        "\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca \u0dc3\u0d9a\u0dca\u200d\u0dbb\u0dd3\u0dba",
        "\u0dc3\u0dca\u0db4\u0dd3\u0d9a\u0dbb\u0dca \u0d85\u0d9a\u0dca\u200d\u0dbb\u0dd3\u0dba",
        "\u0dc4\u0dd1\u0db1\u0dca\u0da9\u0dca\u0dc3\u0dca\u0dc6\u0dca\u200d\u0dbb\u0dd3",
        
        // Somali
        "afhayeen", "cod-weyne", "afhayeen shid", "afhayeen dami", "gacmo-furan",
        
        // Swahili
        "spika", "spika ya sauti", "spika imewashwa", "spika imezimwa", "mikono huru",
        
        // Tajik
        "\u0431\u0430\u043b\u0430\u043d\u0434\u0433\u04ef\u044f\u043a", "\u0441\u043f\u0438\u043a\u0435\u0440",
        "\u0431\u0430\u043b\u0430\u043d\u0434\u0433\u04ef\u044f\u043a \u0444\u0430\u044a\u043e\u043b",
        "\u0431\u0430\u043b\u0430\u043d\u0434\u0433\u04ef\u044f\u043a \u0445\u043e\u043c\u04ef\u0448",
        "\u0434\u0430\u0441\u0442\u0445\u043e\u043b\u04e3",
        
        // Tigrinya
        "\u1235\u1352\u12a8\u122d", "\u120b\u12cd\u12f5\u1235\u1352\u12a8\u122d",
        "\u1235\u1352\u12a8\u122d \u1270\u1260\u122d\u1203", "\u1235\u1352\u12a8\u122d \u1270\u12b8\u120d\u12a8\u1208",
        "\u12a2\u12f5-\u1290\u133b",
        
        // Turkmen
        "g\u00fc\u00fd\u00e7lendiriji", "ses g\u00fc\u00fd\u00e7lendiriji", "g\u00fc\u00fd\u00e7lendiriji a\u00e7yk",
        "g\u00fc\u00fd\u00e7lendiriji \u00fdapyk", "elbedel",
        
        // Yoruba
        "agbohunsoke", "agbohunsoke giga", "agbohunsoke tan", "agbohunsoke pa", "\u1ecdw\u1ecd \u1ecdf\u1eb9",
        
        // Afrikaans
        "luidspreker", "luidspreker aan", "luidspreker af", "handvry",
        
        // Belarusian
        "\u0434\u044b\u043d\u0430\u043c\u0456\u043a",
        "\u0433\u0443\u0447\u043d\u0430\u0433\u0430\u0432\u0430\u0440\u044b\u0446\u0435\u043b\u044c",
        "\u0434\u044b\u043d\u0430\u043c\u0456\u043a \u0443\u043a\u043b\u044e\u0447\u0430\u043d\u044b",
        "\u0434\u044b\u043d\u0430\u043c\u0456\u043a \u0432\u044b\u043a\u043b\u044e\u0447\u0430\u043d\u044b",
        "\u0433\u0443\u0447\u043d\u0430\u044f \u0441\u0443\u0432\u044f\u0437\u044c",
        
        // Estonian
        "k\u00f5lar", "valjuh\u00e4\u00e4ldi", "k\u00f5lar sisse", "k\u00f5lar v\u00e4lja", "k\u00e4ed-vabad",
        
        // Finnish
        "kaiutin", "kaiutin p\u00e4\u00e4ll\u00e4", "kaiutin pois", "handsfree",
        
        // Galician
        "altofalante", "altofalante acendido", "altofalante apagado", "mans libres",
        
        // Icelandic
        "h\u00e1talari", "h\u00e1talari kveiktur", "h\u00e1talari sl\u00f6kktur", "handfrj\u00e1ls",
        
        // Kyrgyz
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
        "\u04af\u043d\u0434\u04af\u04af \u0434\u0438\u043d\u0430\u043c\u0438\u043a",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u043a\u04af\u0439\u0433\u04af\u0437\u04af\u043b\u0433\u04e9\u043d",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u04e9\u0447\u04af\u0440\u04af\u043b\u0433\u04e9\u043d",
        "\u043a\u043e\u043b\u0441\u0443\u0437",
        
        // Mongolian
        "\u0447\u0430\u043d\u0433\u0430 \u044f\u0440\u0438\u0433\u0447",
        "\u0447\u0430\u043d\u0433\u0430 \u044f\u0440\u0438\u0433\u0447 \u0430\u0441\u0430\u0430\u043b\u0442\u0442\u0430\u0439",
        "\u0447\u0430\u043d\u0433\u0430 \u044f\u0440\u0438\u0433\u0447 \u0443\u043d\u0442\u0430\u0440\u0441\u0430\u043d",
        "\u0433\u0430\u0440 \u0447\u04e9\u043b\u04e9\u04e9\u0442\u044d\u0439",
        
        // Oriya
        "\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30", "\u0b32\u0b3e\u0b09\u0b21\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30",
        "\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30 \u0b1a\u0b3e\u0b32\u0b41", "\u0b38\u0b4d\u0b2a\u0b3f\u0b15\u0b30 \u0b2c\u0b28\u0b4d\u0b26",
        "\u0b39\u0b4d\u0b5f\u0b3e\u0b23\u0b4d\u0b21\u0b2b\u0b4d\u0b30\u0b3f",
        
        // Oromo (Afaan Oromoo)
        "sipika", "sipika cimaa", "sipika kufi", "sipika qabbanaa", "harka bilisa",
        
        // Slovenian
        "zvo\u010dnik", "zvo\u010dnik vklopljen", "zvo\u010dnik izklopljen", "prostoro\u010dno",
        
        // Tatar
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a", "\u043a\u0430\u0442\u044b \u0442\u0430\u0432\u044b\u0448",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u044d\u0448\u043b\u04d9\u043d\u0433\u04d9\u043d",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0441\u04af\u043d\u0433\u04d9\u043d",
        "\u043a\u0443\u043b\u0441\u044b\u0437",
        
        // Twi
        "sikasuo", "sikasuo den", "sikasuo w\u0254", "sikasuo efii", "nsa free",
        "k\u0254r\u0254b\u0254", "k\u0254r\u0254b\u0254 ba", "k\u0254r\u0254b\u0254 don", "k\u0254r\u0254b\u0254 s\u0254",
        "bolok\u0254n\u0254",
        "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
        "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940",
        
        // Chechen
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a",
        "\u0439\u043e\u043a\u043a\u0445\u0430 \u0434\u0438\u043d\u0430\u043c\u0438\u043a",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0445\u044c\u043e\u044c\u043a\u0445\u0443",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0434l\u0430\u0439\u043e\u044c\u043a\u0445\u0443",
        "\u043al\u0435\u043b \u0445\u044c\u0430\u044c\u0440\u043a",
        
        // Chichewa
        "spika", "spika yaikulu", "spika yoyatsidwa", "spika yozimitsidwa", "manja aulere",
        
        // Ewe
        "gbe\u0192\u00e3", "gbe\u0192\u00e3 g\u00e3", "gbe\u0192\u00e3 le", "gbe\u0192\u00e3 me", "asifaf\u00e3",
        
        // Fula
        "haut-parleur", "haut-parleur mawnde", "haut-parleur hurminnde", "haut-parleur ha\u0253\u0253aande",
        "junngo hoolaare",
        
        // Igbo
        "okwuigwe", "okwuigwe ukwu", "okwuigwe gbanyere", "okwuigwe gbany\u1ee5\u1ecd", "aka efu",
        
        // Javanese
        "speaker", "pengeras suara", "speaker urip", "speaker mati", "handsfree",
        
        // Kinyarwanda
        "parlante", "parlante nini", "parlante yashizwe", "parlante yazimijwe", "amaboko yubusa",
        
        // Lingala
        "haut-parleur", "haut-parleur monene", "haut-parleur esalaka", "haut-parleur eyimi", "maboko ya pete",
        
        // Luganda
        "sipika", "sipika enkuba", "sipika eyaggiddwa", "sipika eziddwa", "mikono ey\u2019emihango",
        
        // Malagasy
        "haut-parleur", "haut-parleur lehibe", "haut-parleur velomina", "haut-parleur maty", "tanana malalaka",
        
        // Shona
        "mutauriri", "mutauriri mukuru", "mutauriri wakavhurwa", "mutauriri wakavharwa", "maoko akasununguka",
        
        // Sundanese (Basa Sunda)
        "spiker", "pengeras sora", "spiker hurung", "spiker pareum", "handsfree",
        
        // Tswana (Setswana)
        "sebui", "sebui se segolo", "sebui se butsweng", "sebui se tswetsweng", "matsogo a lokolola",
        
        // Wolof
        "oparl\u00ebr", "oparl\u00ebr bu r\u00ebs", "oparl\u00ebr u jur", "oparl\u00ebr u dagg", "laxas",
        
        // Xhosa (isiXhosa)
        "isipikha", "isipikha esikhulu", "isipikha icinyiwe", "isipikha ivaliwe", "izandla ezikhululekileyo",
        
        // Zulu (isiZulu)
        "isipikha", "isipikha esikhulu", "isipikha ivuliwe", "isipikha ivaliwe", "izandla ezikhululekile",
        
        // Basque (Euskara)
        "bozgorailua"
    
    )
    
    /**
     * Comprehensive earpiece keywords in multiple languages
     * Includes command phrases and individual words for natural language detection
     */
    val earpieceKeywords = listOf(
        // English - Common phrases and variations
        "earpiece", "ear piece", "ear speaker", "normal mode", "private mode",
        "phone to ear", "to my ear", "earphone", "ear phone", "not speaker",
        "speaker off", "turn off speaker", "speakerphone off", "handsfree off",
        "normal speaker", "quiet mode", "private call",
        
        // Hindi
        "\u0908\u092f\u0930\u092a\u0940\u0938", "\u0908\u092f\u0930 \u092a\u0940\u0938",
        "\u0915\u093e\u0928 \u0935\u093e\u0932\u093e", "\u0915\u093e\u0928 \u092e\u0947\u0902",
        "\u0915\u093e\u0928 \u0915\u093e \u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926", "\u0938\u094d\u092a\u0940\u0915\u0930 \u0911\u092b",
        "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940 \u092c\u0902\u0926",
        "\u0928\u0949\u0930\u094d\u092e\u0932 \u092e\u094b\u0921",
        "\u092a\u094d\u0930\u093e\u0907\u0935\u0947\u091f \u092e\u094b\u0921",
        
        // Gujarati
        "\u0a87\u0aaf\u0ab0\u0aaa\u0ac0\u0ab8", "\u0a95\u0abe\u0aa8\u0aa8\u0acb \u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
        "\u0a95\u0abe\u0aa8\u0aae\u0abe\u0a82", "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0aac\u0a82\u0aa7",
        "\u0ab9\u0ac7\u0aa8\u0acd\u0aa1\u0acd\u0ab8\u0aab\u0acd\u0ab0\u0ac0 \u0aac\u0a82\u0aa7",
        "\u0ab8\u0abe\u0aae\u0abe\u0aa8\u0acd\u0aaf \u0aae\u0acb\u0aa1", "\u0a96\u0abe\u0aa8\u0a97\u0ac0 \u0aae\u0acb\u0aa1",
        
        // Marathi - Similar to Hindi
        "\u0907\u092f\u0930\u092a\u0940\u0938", "\u0915\u093e\u0928\u093e\u091a\u093e \u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0915\u093e\u0928\u093e\u0924", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
        "\u0939\u0901\u0921\u094d\u0938\u092b\u094d\u0930\u0940 \u092c\u0902\u0926",
        "\u0928\u0949\u0930\u094d\u092e\u0932 \u0938\u094d\u092a\u0940\u0915\u0930",
        "\u092a\u094d\u0930\u093e\u092f\u0935\u094d\u0939\u0947\u091f",
        
        // Bengali
        "\u0987\u09af\u09bc\u09be\u09b0\u09aa\u09bf\u09b8", "\u0995\u09be\u09a8\u09c7\u09b0 \u09b8\u09cd\u09aa\u09bf\u0995\u09be\u09b0",
        "\u0995\u09be\u09a8\u09c7", "\u09b8\u09cd\u09aa\u09bf\u0995\u09be\u09b0 \u09ac\u09a8\u09cd\u09a7",
        "\u09b9\u09cd\u09af\u09be\u09a8\u09cd\u09a1\u09b8\u09ab\u09cd\u09b0\u09bf \u09ac\u09a8\u09cd\u09a7",
        "\u09a8\u09b0\u09ae\u09be\u09b2 \u09ae\u09cb\u09a1", "\u09aa\u09cd\u09b0\u09be\u0987\u09ad\u09c7\u099f",
        
        // Tamil
        "\u0b87\u0baf\u0bb0\u0bcd\u0baa\u0bc0\u0bb8\u0bcd",
        "\u0b95\u0bbe\u0ba4\u0bc1 \u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
        "\u0b95\u0bbe\u0ba4\u0bbf\u0bb2\u0bcd",
        "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0b83\u0baa\u0bcd",
        "\u0bb9\u0bc7\u0ba3\u0bcd\u0b9f\u0bcd\u0bb8\u0bcd\u0b83\u0baa\u0bcd\u0bb0\u0bc0 \u0b86\u0b83\u0baa\u0bcd",
        
        // Telugu
        "\u0c07\u0c2f\u0c30\u0c4d\u200c\u0c2a\u0c40\u0c38\u0c4d",
        "\u0c1a\u0c46\u0c35\u0c3f \u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
        "\u0c1a\u0c46\u0c35\u0c3f\u0c32\u0c4b", "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c2b\u0c4d",
        "\u0c39\u0c4d\u0c2f\u0c3e\u0c02\u0c21\u0c4d\u0c38\u0c4d\u200c\u0c2b\u0c4d\u0c30\u0c40 \u0c06\u0c2b\u0c4d",
        
        // Kannada
        "\u0c87\u0caf\u0cb0\u0ccd\u200c\u0caa\u0cc0\u0cb8\u0ccd",
        "\u0c95\u0cbf\u0cb5\u0cbf \u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd",
        "\u0c95\u0cbf\u0cb5\u0cbf\u0caf\u0cb2\u0ccd\u0cb2\u0cbf", "\u0cb8\u0ccd\u0caa\u0cc0\u0c95\u0cb0\u0ccd \u0c86\u0cab\u0ccd",
        "\u0cb9\u0ccd\u0caf\u0cbe\u0c82\u0ca1\u0ccd\u0cb8\u0ccd\u200c\u0cab\u0ccd\u0cb0\u0cc0 \u0c86\u0cab\u0ccd",
        
        // Malayalam
        "\u0d07\u0d2f\u0d7c\u0d2a\u0d40\u0d38\u0d4d",
        "\u0d15\u0d3e\u0d24\u0d3f\u0d7d \u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c",
        "\u0d15\u0d3e\u0d24\u0d3f\u0d7d", "\u0d38\u0d4d\u0d2a\u0d40\u0d15\u0d4d\u0d15\u0d7c \u0d13\u0d2b\u0d4d",
        "\u0d39\u0d3e\u0d7b\u0d21\u0d4d\u0d38\u0d4d\u0d2b\u0d4d\u0d30\u0d40 \u0d13\u0d2b\u0d4d",
        
        // Punjabi
        "\u0a08\u0a05\u0a30\u0a2a\u0a40\u0a38", "\u0a15\u0a70\u0a28 \u0a35\u0a3e\u0a32\u0a3e \u0a38\u0a2a\u0a40\u0a15\u0a30",
        "\u0a15\u0a70\u0a28 \u0a35\u0a3f\u0a71\u0a1a", "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a2c\u0a70\u0a26",
        "\u0a39\u0a48\u0a02\u0a21\u0a38\u0a2b\u0a4d\u0a30\u0a40 \u0a2c\u0a70\u0a26",
        
        // Urdu
        "\u0627\u06cc\u0626\u0631\u067e\u06cc\u0633", "\u06a9\u0627\u0646 \u06a9\u0627 \u0633\u067e\u06cc\u06a9\u0631",
        "\u06a9\u0627\u0646 \u0645\u06cc\u06ba", "\u0633\u067e\u06cc\u06a9\u0631 \u0622\u0641",
        "\u06c1\u06cc\u0646\u0688\u0632 \u0641\u0631\u06cc \u0622\u0641",
        
        // Arabic
        "\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u0623\u0630\u0646", "\u0627\u0644\u0633\u0645\u0627\u0639\u0629",
        "\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u0647\u0627\u062a\u0641",
        "\u0625\u064a\u0642\u0627\u0641 \u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a",
        "\u0625\u063a\u0644\u0627\u0642 \u0627\u0644\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u062e\u0627\u0631\u062c\u064a\u0629",
        "\u0648\u0636\u0639 \u0639\u0627\u062f\u064a", "\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u062e\u0627\u0635",
        
        // Persian
        "\u06af\u0648\u0634\u06cc", "\u062a\u0644\u0641\u0646 \u0628\u0647 \u06af\u0648\u0634",
        "\u0627\u0633\u067e\u06cc\u06a9\u0631 \u062e\u0627\u0645\u0648\u0634",
        "\u0647\u0646\u062f\u0632\u0641\u0631\u06cc \u062e\u0627\u0645\u0648\u0634", "\u062d\u0627\u0644\u062a \u0639\u0627\u062f\u06cc",
        
        // Chinese - Simplified and Traditional
        "\u542c\u7b52", "\u624b\u673a\u542c\u7b52", "\u8d34\u8033\u6735", "\u5173\u95ed\u626c\u58f0\u5668", "\u5173\u95ed\u514d\u63d0",
        "\u5173\u5587\u53ed", "\u666e\u901a\u6a21\u5f0f",
        "\u807d\u7b52", "\u624b\u6a5f\u807d\u7b52", "\u8cbc\u8033\u6735", "\u95dc\u9589\u63da\u8072\u5668", "\u95dc\u9589\u514d\u63d0",
        "\u95dc\u5587\u53ed",
        
        // Japanese
        "\u30a4\u30e4\u30fc\u30d4\u30fc\u30b9", "\u53d7\u8a71\u5668", "\u8033\u306b\u5f53\u3066\u308b",
        "\u30b9\u30d4\u30fc\u30ab\u30fc\u30aa\u30d5", "\u30cf\u30f3\u30ba\u30d5\u30ea\u30fc\u30aa\u30d5",
        
        // Korean
        "\uc774\uc5b4\ud53c\uc2a4", "\uc218\ud654\uae30", "\uadc0\uc5d0 \ub300\ub2e4", "\uc2a4\ud53c\ucee4 \ub044\uae30",
        "\ud578\uc988\ud504\ub9ac \ub044\uae30",
        
        // Indonesian & Malay
        "earpiece", "speaker telinga", "ke telinga", "matikan speaker", "nonaktifkan handsfree",
        "earpiece", "pembesar suara telinga", "ke telinga", "tutup pembesar suara", "matikan handsfree",
        
        // Thai
        "\u0e2b\u0e39\u0e1f\u0e31\u0e07", "\u0e25\u0e33\u0e42\u0e1e\u0e07\u0e43\u0e19", "\u0e1b\u0e34\u0e14\u0e25\u0e33\u0e42\u0e1e\u0e07",
        "\u0e1b\u0e34\u0e14\u0e41\u0e2e\u0e19\u0e14\u0e4c\u0e1f\u0e23\u0e35", "\u0e42\u0e2b\u0e21\u0e14\u0e1b\u0e01\u0e15\u0e34",
        
        // Vietnamese
        "loa trong", "loa tai", "\u00e1p tai", "t\u1eaft loa ngo\u00e0i", "t\u1eaft r\u1ea3nh tay",
        
        // Russian
        "\u043d\u0430\u0443\u0448\u043d\u0438\u043a", "\u0442\u0440\u0443\u0431\u043a\u0430", "\u043a \u0443\u0445\u0443",
        "\u0432\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0433\u0440\u043e\u043c\u043a\u0443\u044e \u0441\u0432\u044f\u0437\u044c",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0443 \u0443\u0445\u0430",
        
        // Ukrainian
        "\u043d\u0430\u0432\u0456\u0449\u043e", "\u0442\u0440\u0443\u0431\u043a\u0430", "\u0434\u043e \u0432\u0443\u0445\u0430",
        "\u0432\u0438\u043c\u043a\u043d\u0443\u0442\u0438 \u0433\u0443\u0447\u043d\u0438\u0439 \u0437\u0432\u2019\u044f\u0437\u043e\u043a",
        
        // French
        "\u00e9couteur", "combin\u00e9", "\u00e0 l\u2019oreille", "d\u00e9sactiver haut-parleur", "mode normal",
        
        // Spanish
        "auricular", "al o\u00eddo", "quitar altavoz", "apagar bocina", "modo normal",
        
        // Italian
        "auricolare", "al orecchio", "togli vivavoce", "spegni altoparlante",
        
        // Portuguese
        "auricular", "ao ouvido", "desligar viva-voz", "desativar alto-falante",
        
        // German
        "h\u00f6rer", "ans ohr", "lautsprecher aus", "freisprechen ausschalten",
        
        // Turkish
        "kulakl\u0131k", "ahize", "kula\u011fa koy", "hoparl\u00f6r\u00fc kapat", "eller serbest kapat",
        
        // Hebrew
        "\u05d0\u05d5\u05d6\u05e0\u05d9\u05d9\u05d4", "\u05dc\u05d9\u05d3 \u05d4\u05d0\u05d5\u05d6\u05df",
        "\u05db\u05d1\u05d4 \u05e8\u05de\u05e7\u05d5\u05dc",
        "\u05d9\u05d3\u05d9\u05d9\u05dd \u05d7\u05d5\u05e4\u05e9\u05d9\u05d5\u05ea \u05db\u05d1\u05d5\u05d9",
        // Polish
        "s\u0142uchawka",
        // Dutch
        "aan oor",
        // Swedish, Norwegian / Danish
        "h\u00f6rlur", "til \u00f8ret",
        // French, Spanish
        "au t\u00e9l\u00e9phone", "al o\u00eddo",
        
        // English - Additional phrases
        "off speaker", "speakerphone off", "loudspeaker off", "handsfree off", "normal call", "private call",
        "ear mode", "receiver", "handset",
        
        // Hindi - Additional phrases
        "\u0915\u093e\u0928 \u0932\u0917\u093e\u0913", "\u0915\u093e\u0928 \u0938\u0947 \u0932\u0917\u093e\u0913",
        "\u092b\u094b\u0928 \u0915\u093e\u0928 \u092a\u0947",
        "\u0938\u093e\u092e\u093e\u0928\u094d\u092f \u0938\u094d\u092a\u0940\u0915\u0930",
        "\u092a\u094d\u0930\u093e\u0907\u0935\u0947\u091f \u0915\u0949\u0932",
        
        // Gujarati - Additional phrases
        "\u0a95\u0abe\u0aa8 \u0ab2\u0a97\u0abe\u0ab5\u0acb", "\u0a95\u0abe\u0aa8 \u0aaa\u0ab0 \u0aae\u0ac2\u0a95\u0acb",
        "\u0aa8\u0acb\u0ab0\u0acd\u0aae\u0ab2 \u0a95\u0acb\u0ab2"
    )
    
    // Shorter keyword lists used for apps that are not recognised as dialers
    val fallbackSpeakerKeywords: List<String> = CollectionUtils.listOf(
        "speaker", "speakerphone", "loudspeaker", "speaker on", "speaker off",
        "audio", "handsfree",
        "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
        "\u0939\u0948\u0902\u0921\u094d\u0938\u092b\u094d\u0930\u0940",
        "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0", "\u0ab2\u0abe\u0a89\u0aa1\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
        "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0a9a\u0abe\u0ab2\u0ac1", "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0aac\u0a82\u0aa7",
        "\u0ab9\u0ac7\u0aa8\u0acd\u0aa1\u0acd\u0ab8\u0aab\u0acd\u0ab0\u0ac0",
        "\u0938\u094d\u092a\u0940\u0915\u0930", "\u0932\u093e\u0909\u0921\u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u091a\u093e\u0932\u0942", "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926",
        "\u0939\u0901\u0921\u094d\u0938\u092b\u094d\u0930\u0940",
        "\u626c\u58f0\u5668", "altavoz", "\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a",
        "\u09b8\u09cd\u09aa\u09c0\u0995\u09be\u09b0", "alto-falante",
        "\u0434\u0438\u043d\u0430\u043c\u0438\u043a", "\u30b9\u30d4\u30fc\u30ab\u30fc", "haut-parleur"
    )
    
    /**
     * Fallback earpiece list, built with CollectionUtils.listOf from the Play services common
     * utilities rather than the Kotlin listOf used by the full lists. Both are exposed as
     * List<String>, so callers see the same interface whichever list earpieceKeywordsFor returns.
     * This list is not a subset of earpieceKeywords: phrases such as "phone speaker", "put it to
     * my ear" and "bring to ear" appear only here. Moving a package from the fallback list to the
     * full list therefore changes which phrases can match, not only how many. Some entries repeat,
     * for example "earpiece" and "auricular".
     */
    val fallbackEarpieceKeywords: List<String> = CollectionUtils.listOf(
        "earpiece", "ear piece", "ear speaker", "normal speaker", "phone speaker",
        "put it to my ear", "bring to ear", "not speaker", "speaker off",
        "turn off speaker",
        "\u0908\u092f\u0930\u092a\u0940\u0938", "\u0908\u092f\u0930 \u092a\u0940\u0938",
        "\u0915\u093e\u0928 \u0935\u093e\u0932\u093e \u0938\u094d\u092a\u0940\u0915\u0930", "\u0908\u092f\u0930 \u092e\u0947\u0902",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926 \u0915\u0930\u094b",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u0911\u092b", "\u0915\u093e\u0928 \u0938\u0947 \u0932\u0917\u093e\u0913",
        "\u0a87\u0aaf\u0ab0\u0aaa\u0ac0\u0ab8", "\u0a95\u0abe\u0aa8\u0aa8\u0acb \u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0",
        "\u0a87\u0aaf\u0ab0 \u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0", "\u0ab8\u0acd\u0aaa\u0ac0\u0a95\u0ab0 \u0aac\u0a82\u0aa7",
        "\u0a95\u0abe\u0aa8\u0aae\u0abe\u0a82 \u0ab2\u0a97\u0abe\u0ab5\u0acb", "\u0a95\u0abe\u0aa8\u0aae\u0abe\u0a82 \u0aae\u0ac2\u0a95\u0acb",
        "\u0907\u092f\u0930\u092a\u0940\u0938", "\u0915\u093e\u0928\u093e\u091a\u093e \u0938\u094d\u092a\u0940\u0915\u0930",
        "\u0938\u094d\u092a\u0940\u0915\u0930 \u092c\u0902\u0926", "\u0915\u093e\u0928\u093e\u0924 \u0932\u093e\u0935\u093e",
        "\u0907\u092f\u0930\u092e\u0927\u094d\u092f\u0947 \u0920\u0947\u0935",
        "\u0b87\u0baf\u0bb0\u0bcd\u0baa\u0bc0\u0bb8\u0bcd",
        "\u0b95\u0bbe\u0ba4\u0bc1 \u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd",
        "\u0bb8\u0bcd\u0baa\u0bc0\u0b95\u0bcd\u0b95\u0bb0\u0bcd \u0b86\u0b83\u0baa\u0bcd",
        "\u0b95\u0bbe\u0ba4\u0bbf\u0bb2\u0bcd \u0bb5\u0bc8",
        "\u0c07\u0c2f\u0c30\u0c4d\u200c\u0c2a\u0c40\u0c38\u0c4d",
        "\u0c1a\u0c46\u0c35\u0c3f \u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d",
        "\u0c38\u0c4d\u0c2a\u0c40\u0c15\u0c30\u0c4d \u0c06\u0c2b\u0c4d",
        "\u0c1a\u0c46\u0c35\u0c3f\u0c15\u0c3f \u0c2a\u0c46\u0c1f\u0c4d\u0c1f\u0c41",
        "\u0987\u09af\u09bc\u09be\u09b0\u09aa\u09bf\u09b8", "\u0995\u09be\u09a8\u09c7\u09b0 \u09b8\u09cd\u09aa\u09bf\u0995\u09be\u09b0",
        "\u09b8\u09cd\u09aa\u09bf\u0995\u09be\u09b0 \u09ac\u09a8\u09cd\u09a7", "\u0995\u09be\u09a8\u09c7 \u09b2\u09be\u0997\u09be\u0993",
        "\u0a07\u0a05\u0a30\u0a2a\u0a40\u0a38", "\u0a15\u0a70\u0a28 \u0a35\u0a3e\u0a32\u0a3e \u0a38\u0a2a\u0a40\u0a15\u0a30",
        "\u0a38\u0a2a\u0a40\u0a15\u0a30 \u0a2c\u0a70\u0a26", "\u0a15\u0a70\u0a28 \u0a35\u0a3f\u0a71\u0a1a \u0a32\u0a3e\u0a13",
        "\u542c\u7b52", "\u624b\u673a\u542c\u7b52", "\u5173\u514d\u63d0", "\u628a\u7535\u8bdd\u8d34\u8033\u6735",
        "\u5173\u95ed\u626c\u58f0\u5668",
        "auricular", "altavoz de o\u00eddo", "quitar altavoz", "apagar altavoz",
        "al o\u00eddo", "auricular", "alto-falante de ouvido", "desligar viva-voz",
        "no ouvido", "\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u0623\u0630\u0646", "\u0627\u0644\u0633\u0645\u0627\u0639\u0629",
        "\u0625\u063a\u0644\u0627\u0642 \u0627\u0644\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u062e\u0627\u0631\u062c\u064a\u0629",
        "\u0639\u0644\u0649 \u0627\u0644\u0623\u0630\u0646", "\u00e9couteur", "haut-parleur d'oreille",
        "d\u00e9sactiver le haut-parleur",
        "au t\u00e9l\u00e9phone", "\u0434\u0438\u043d\u0430\u043c\u0438\u043a \u0443 \u0443\u0445\u0430",
        "\u0441\u043b\u0443\u0448\u0430\u0442\u044c \u0442\u0440\u0443\u0431\u043a\u0443",
        "\u0432\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0433\u0440\u043e\u043c\u043a\u0443\u044e \u0441\u0432\u044f\u0437\u044c",
        "\u043a \u0443\u0445\u0443", "earpiece", "speaker telinga", "matikan speaker", "dekat telinga",
        "kulakl\u0131k", "kulak hoparl\u00f6r\u00fc", "hoparl\u00f6r\u00fc kapat", "kula\u011fa koy"
    )
    
    /**
     * Returns the earpiece keywords to use for the given package: the full list for
     * known dialer packages, the fallback list otherwise.
     */
    fun earpieceKeywordsFor(packageName: String?): List<String> {
        // First stage: a package counts as a dialer when any pattern occurs anywhere inside its
        // name, ignoring case. With a pattern "dialer", both "x.dialer" and "x.DialerPro" would
        // match. The null check sits inside the lambda, so a null name makes every pattern fail
        // and control falls through. An empty pattern collection also makes any() return false.
        // any() stops at the first hit, so the order of the patterns affects only how many
        // comparisons run, never the result.
        if (CallKeywordMatcher.dialerPackagePatterns().any { packageName != null && packageName.contains(it, ignoreCase = true) }) {
            // Returns the shared earpieceKeywords object itself, the same instance on every call,
            // not a copy. A caller that cast it to a mutable type and edited it would change the
            // list seen by every other caller and by speaker detection's counterpart lookups.
            return earpieceKeywords
        }
        // Second stage, reached only when no pattern matched. The whole package name must equal
        // one of the listed names, ignoring case. A listed "X.Phone" would accept "x.phone" but
        // not "x.phone.beta". As long as the listed names are non-null, a null package name
        // compares unequal to all of them and still ends at the fallback list. This stage catches
        // exact names that contain none of the patterns.
        if (CallKeywordMatcher.dialerPackageNames().any { it.equals(packageName, ignoreCase = true) }) {
            // Returns the same full list as the pattern branch, so either stage on its own is
            // enough. The two stages differ only in how they recognise a dialer, never in what
            // they return.
            return earpieceKeywords
        }
        // Reached for a null name, for names that neither contain a pattern nor equal a listed
        // name, and whenever both matcher collections are empty. For example, with pattern
        // "dialer" and listed name "x.phone", the package "y.notes" fails both checks and gets
        // fallbackEarpieceKeywords.
        return fallbackEarpieceKeywords
    }
    
    /**
     * True when the notification comes from a known dialer package and is either
     * in the call category or ongoing.
     */
    fun StatusBarNotification.isCallNotification(): Boolean {
        // The explicit String? type turns the Java platform value from getPackageName into a
        // nullable Kotlin type, so the compiler enforces the null guard in the pattern lambda
        // below. Because this is a member extension declared inside the object, it can only be
        // called where SpeakerDetector is in scope, for example inside with(SpeakerDetector) or
        // after importing the member.
        val packageName: String? = this.packageName
        // Reads the Notification's category through a safe call. The category is chosen by the
        // posting app and is null when that app never set one.
        val category = notification?.category
        // Same two-stage dialer test as speakerKeywordsFor and earpieceKeywordsFor, written as one
        // boolean joined with ||. The substring patterns are tried first, and the exact names only
        // if none matched. These three copies need to stay in step: if one gains a rule the others
        // lack, a package could get the full keyword lists while its notifications are not treated
        // as calls, or the reverse.
        val fromDialer = CallKeywordMatcher.dialerPackagePatterns().any { packageName != null && packageName.contains(it, ignoreCase = true) } ||
            CallKeywordMatcher.dialerPackageNames().any { it.equals(packageName, ignoreCase = true) }
        // Exact, case-sensitive comparison with the platform constant Notification.CATEGORY_CALL.
        // A null category simply yields false.
        val isCallCategory = category != null && category == Notification.CATEGORY_CALL
        // Tests a single bit of the flags bitmask. ANDing with FLAG_ONGOING_EVENT leaves a nonzero
        // value only when that bit is set, whatever other flags are present. For example, flags
        // holding both the ongoing bit and FLAG_NO_CLEAR still give a nonzero result and count as
        // ongoing, while flags holding only FLAG_NO_CLEAR give zero.
        val isOngoing = (notification.flags and Notification.FLAG_ONGOING_EVENT) != 0
        // The dialer test is required, and category and ongoing are alternatives to each other. A
        // dialer package posting an ongoing notification with no category returns true. A dialer
        // posting a non-ongoing notification in a category other than CATEGORY_CALL returns false.
        // Any package outside the dialer patterns and names returns false, even with CATEGORY_CALL
        // and the ongoing flag both set.
        return fromDialer && (isCallCategory || isOngoing)
    }
    
    /**
     * Returns the speaker keywords to use for the given package: the full list for
     * known dialer packages, the fallback list otherwise.
     */
    fun speakerKeywordsFor(packageName: String?): List<String> {
        // Mirrors earpieceKeywordsFor step for step, including the null guard inside the lambda.
        // As long as the matcher returns the same collections for both calls, one package name
        // always lands on the same side of both pairs: the two full lists together or the two
        // fallback lists together. First stage: any pattern contained in the name, ignoring case,
        // with the same short-circuit at the first hit.
        if (CallKeywordMatcher.dialerPackagePatterns().any { packageName != null && packageName.contains(it, ignoreCase = true) }) {
            // Returns the shared speakerKeywords object itself rather than a copy, so every dialer
            // package receives the same instance.
            return speakerKeywords
        }
        // Exact, case-insensitive whole-name match, tried only after every pattern failed. A null
        // name does not equal any non-null listed name, so it moves on to the fallback.
        if (CallKeywordMatcher.dialerPackageNames().any { it.equals(packageName, ignoreCase = true) }) {
            // Same full list as the pattern branch; the stage that recognised the dialer makes no
            // difference to the result.
            return speakerKeywords
        }
        // Fallback for a null name, unknown packages and empty matcher collections. With pattern
        // "dialer" and listed name "x.phone", the package "y.notes" reaches this line and gets
        // fallbackSpeakerKeywords. That shorter list is what earpieceKeywordsFor's fallback pairs
        // with for the same package.
        return fallbackSpeakerKeywords
    }
}
