/*
 * Holds one language's display name, code and image int, set once in the constructor and read back
 * through getters.
 */
package com.zentenix.notchscreenview.Models;

public class LanguageModel {
    String lanName;
    String langCode;
    int lanImg;

    public LanguageModel(String lanName, String langCode, int lanImg) {
        this.lanName = lanName;
        this.langCode = langCode;
        this.lanImg = lanImg;
    }

    public int getLanImg() {
        return lanImg;
    }

    public String getLanName() {
        return lanName;
    }

    public String getLangCode() {
        return langCode;
    }
}
