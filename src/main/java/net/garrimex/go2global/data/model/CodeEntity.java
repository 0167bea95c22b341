package net.garrimex.go2global.data.model;

/**
 * A string code and its local translation.
 */
public class CodeEntity {

    private String code;
    private String value;

    public CodeEntity(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
