/*
 * Adds a settable text label to ContentFilter.
 */
package unnamed;

public class LabelModel extends ContentFilter {
    String label;
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
