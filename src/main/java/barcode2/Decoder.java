package barcode2;

import barcode.DecodeResult;

/**
 * Base class for barcode data decoders.
 */
public abstract class Decoder
{
    /**
     * Examines data from barcode scan and decodes it if it conforms to this decoder
     * 
     * @param barcode A string containing data from a barcode associated to this
     *            {@link Decoder}
     * @return A {@link DecodeResult} containing the symbology and a string
     *         with the decoded data. If barcode data does not match this
     *         {@link Decoder}, the symbology is unknown.
     */
    public abstract DecodeResult decode(String barcode);
}
