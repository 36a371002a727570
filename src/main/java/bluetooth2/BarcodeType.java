/*
 * Lists barcode kinds; each prints as its lowercase label through toString.
 */
package bluetooth2;

public enum BarcodeType {
    NONE("none"),
    SCALE("scale"),
    UPC("upc");
    String label;

    BarcodeType(String name) {
        this.label = name;
    }

    @Override
    public String toString() {
        return label;
    }
}
