/*
 * Holds a language's display name, ISO name and greeting text, which are set only through the
 * constructor and read through getters.
 */
package com.lantazo.utils.localization.dataModel;

public class LanguageDTO {

    private String showableName;
    private String isoName;
    private String stringHello;

    public LanguageDTO(String showableName, String isoName, String stringHello) {
        this.showableName = showableName;
        this.isoName = isoName;
        this.stringHello = stringHello;
    }

    public String getIsoName() {
        return isoName;
    }

    public String getShowableName() {
        return showableName;
    }

    public String getStringHello() {
        return stringHello;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "LanguageDTO{" +
                "showableName='" + showableName + '\'' +
                ", isoName='" + isoName + '\'' +
                ", stringHello='" + stringHello + '\'' +
                '}';
    }

    public void setIsSelected(boolean b) {
    }
}
