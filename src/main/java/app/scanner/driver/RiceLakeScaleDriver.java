/*
 * Reads a Rice Lake CW90 stream scale. Each 11-character line is parsed by the inner
 * RiceLakeReading into sign, weight, unit and mode, then checked and converted to pounds. The
 * result is sent on as a formatted string under the "data" key. Lines of any other length, and
 * readings that fail the check, produce no result.
 */
package app.scanner.driver;

import android.os.Bundle;
import android.util.Log;

import bluetooth2.BarcodeType;
import bluetooth2.BluetoothDeviceInstance;

/**
 * Driver for connecting to Rice Lake Scales. 
 */
public class RiceLakeScaleDriver extends ScannerDriver
{

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // === [ Constructor Methods ] ===
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    public RiceLakeScaleDriver()
    {
        this(null, null);
    }
    
    public RiceLakeScaleDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }
    
    @Override
    public void configure()
    {
        super.setManufacturer("Rice Lake");
        super.setModel("CW90/CW90X (Stream)");
        super.setId("ricelakecw90stream");
        // No code type or parser is set, so the base defaults stay; handleData does its own
        // parsing.
        super.setDeviceType(BarcodeType.SCALE);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // === [ Specific Methods ] ===
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void handleData(String incomingData)
    {
        Bundle dataBundle = new Bundle();
        
        // Only 11-character readings are handled:
        //    [0]    = sign (space = positive, - = negative)
        //    [1..6] = weight
        //    [8]    = unit (L, K, G, O)
        //    [10]   = mode (space or M)
        Log.e("[NECS]", incomingData);
        // Any other length, including an empty line, falls through the empty default and is
        // dropped.
        switch (incomingData.length())
        {
            case 11: // Rice Lake
                // For example " 001.50 L  " has a space sign, weight field "001.50", unit L and a
                // space mode, so it passes and gives 1.5 lb.
                RiceLakeReading reading = new RiceLakeReading(incomingData);
                if (reading.isValid()) {
                    Log.d("NECS-BT", String.format("'%s' is valid; weight %f", incomingData, reading.getWeight()));
                    // %f gives six decimals, so 1.5 becomes "1.500000"; the decimal separator
                    // follows the default locale.
                    String weightStr = String.format("%f", reading.getWeight()); 
                    dataBundle.putString("data", weightStr);
                    // The same string is passed as raw data, but the base class broadcasts only
                    // the bundle.
                    this.sendResult(weightStr, dataBundle);
                }

                break;
            default:
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // === [ Inner Classes ] ===
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    class RiceLakeReading
    {
        private char  prefix;
        private char  unit;
        private char  mode;
        private float weight;
        
        public RiceLakeReading (String data)
        {
            this.parse(data);
        }
        
        private void parse(String data)
        {
            try {
                this.prefix = data.charAt(0);
                this.unit   = data.charAt(8);
                // Weight is preset to -1 before parsing, so a field that fails Float.parseFloat
                // leaves the sentinel that isValid rejects; the early returns keep whatever was
                // read so far.
                this.weight = -1f;
                this.mode   = data.charAt(10);
            } catch (IndexOutOfBoundsException e) {
                return;
            }
             
            try {
                // Characters 1 to 6 are the weight field; surrounding spaces are trimmed, so "
                // 12.5" parses.
                this.weight = Float.parseFloat(data.substring(1,7).trim());
            } catch (NumberFormatException e) {
                return;
            } catch (NullPointerException e) {
                return;
            }
        }
        
        public boolean isValid()
        {
            // The prefix must be space or '-', the mode space or 'M', the unit one of L, K, G or O,
            // and the weight field must have parsed.
            return (((-1 != " -".indexOf(this.prefix))) &&
                    (-1f != this.weight)                         &&
                    (-1 != " M".indexOf(this.mode))     &&
                    (-1 != "LKGO".indexOf(this.unit)));
        }
        
        public float getWeight()
        {
            float weight = this.weight;

            // Now, let's adjust the weight (to pounds) as units tell us to.
            switch (this.unit) {
                // Ounces
                case 'O':
                    // One ounce is 1/16 lb, so 16 oz gives 1.0.
                    weight = (float) (weight * 0.0625);
                    break;
                    
                // Kilos
                case 'K':
                    // 10 kg gives about 22.0462 lb.
                    weight = (float) (weight * 2.20462);
                    break;
                    
                // Grams
                case 'G':
                    // 1000 g gives about 2.20462 lb.
                    weight = (float) (weight * 0.00220462);
                    break;
                    
                // Pounds
                case 'L':
                // Pounds and any other unit are returned unchanged; isValid already limits units
                // to L, K, G or O.
                default:
                    break;
            }
            
            // Though, if we're negative...let's just reverse the weight.
            return ('-' == this.prefix) ? (weight * -1f) : weight;
        }
    }

}
