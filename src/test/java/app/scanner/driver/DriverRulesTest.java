package app.scanner.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverRulesTest {

    @Test
    public void motorolaCleanDataSkipsTheHeaderLetterAndStopsAtGarbage() {
        MotorolaSe95xDriver driver = new MotorolaSe95xDriver();
        assertEquals("AB12", driver.cleanData("XAB12\r"));
        assertEquals("AB", driver.cleanData("\u0001XAB\u0001CD"));
        assertEquals("A1\u001d2", driver.cleanData("XA1\u001d2"));
        assertEquals("", driver.cleanData("1234"));
        assertNull(driver.cleanData(""));
    }

    @Test
    public void socketChs7XiCleanDataNeedsTheMarkerAndTheCarriageReturn() {
        SocketChs7XiDriver driver = new SocketChs7XiDriver();
        assertEquals("ABC]C0", driver.cleanData("S\u0005ABC\r]C0"));
        assertNull(driver.cleanData("ABC\r]C0"));
        assertNull(driver.cleanData("S\u0006"));
        assertNull(driver.cleanData("S\u0006ABC"));
        assertNull(driver.cleanData("S\u0006ABC\r"));
        assertNull(driver.cleanData("S\u0006ABC\r]C"));
    }

    @Test
    public void riceLakeReadingsConvertToPounds() {
        RiceLakeScaleDriver driver = new RiceLakeScaleDriver();
        assertEquals(0.5f, driver.new RiceLakeReading(" 0008.0 O  ").getWeight(), 1e-6);
        assertEquals(4.40924f, driver.new RiceLakeReading(" 0002.0 K  ").getWeight(), 1e-5);
        assertEquals(1.10231f, driver.new RiceLakeReading(" 0500.0 G M").getWeight(), 1e-5);
        assertEquals(-2.5f, driver.new RiceLakeReading("-0002.5 L  ").getWeight(), 1e-6);

        assertTrue(driver.new RiceLakeReading(" 0002.5 L M").isValid());
        assertFalse(driver.new RiceLakeReading("+0002.5 L  ").isValid());
        assertFalse(driver.new RiceLakeReading(" 0002.5 L X").isValid());
        assertFalse(driver.new RiceLakeReading(" 0002.5 T  ").isValid());
        assertFalse(driver.new RiceLakeReading(" 00x2.5 L  ").isValid());
    }
}
