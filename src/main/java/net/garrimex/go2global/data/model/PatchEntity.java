package net.garrimex.go2global.data.model;

import java.util.List;

/**
 * One hunk of a patch list, as the server sends it.
 */
public class PatchEntity {

    private int start1;
    private int start2;
    private int length1;
    private int length2;
    private List<DiffBean> diffs;

    public int getStart1() {
        return start1;
    }

    public int getStart2() {
        return start2;
    }

    public int getLength1() {
        return length1;
    }

    public int getLength2() {
        return length2;
    }

    public List<DiffBean> getDiffs() {
        return diffs;
    }

    public static class DiffBean {
        /**
         * DELETE, INSERT or EQUAL.
         */
        private String operation;
        private String text;

        public String getOperation() {
            return operation;
        }

        public String getText() {
            return text;
        }
    }
}
