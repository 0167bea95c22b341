/*
 * Plain model carrying one string content value, which stays null until set.
 */
package net.garrimex.go2global.data.model;

public class EvaluateEntity {

    private String stringContent;

    public String getStringContent() {
        return stringContent;
    }

    public void setStringContent(String stringContent) {
        this.stringContent = stringContent;
    }
}
