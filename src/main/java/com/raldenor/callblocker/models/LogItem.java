/*
 * Common base for the rows of the sectioned call log. It holds the position, type and selection
 * state that the provider sets while building the list and the fragment reads when deleting.
 */
package com.raldenor.callblocker.models;

public class LogItem {

    /**
     * type defaults to 0, which equals TYPE_HEADER, so a CallLogHeader that never calls setType
     * still reads as a header.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * -1 for headers; entries get a running index that keeps counting across all sections.
     */
    protected int listPosition;
    protected int sectionPosition;
    protected int type;
    protected boolean selected = false; //used in call log to select for delete
    protected boolean isExpand = false; //not use for call log

    public int getListPosition() {
        return listPosition;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;

    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
