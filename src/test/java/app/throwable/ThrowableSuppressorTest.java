/*
 * Checks ThrowableSuppressor's two entry points. addSuppressed should put the exception into the
 * cause's getSuppressed array and refuse either null with a NullPointerException naming it. A
 * throwable suppressing itself should surface as an InvocationTargetException wrapping
 * IllegalArgumentException. createStrategy should give a kotlin Random whose bounded draws vary.
 */
package app.throwable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import kotlin.random.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the Android host: kotlin's Random reads android.os.Build when it starts. */
@RunWith(RobolectricTestRunner.class)
public class ThrowableSuppressorTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own suppressor.
     */
    private final ThrowableSuppressor suppressor = new ThrowableSuppressor();

    @Test
    public void addSuppressedAddsTheException() {
        Exception throwable = new Exception("main");
        IOException exception = new IOException("closing");
        suppressor.addSuppressed(throwable, exception);
        assertArrayEquals(new Throwable[]{exception}, throwable.getSuppressed());
    }

    @Test
    public void refusalsComeOutUnwrappedOrNamed() {
        Exception throwable = new Exception("main");
        NullPointerException noCause = assertThrows(NullPointerException.class,
                () -> suppressor.addSuppressed(null, throwable));
        assertTrue(noCause.getMessage().contains("cause"));
        NullPointerException noException = assertThrows(NullPointerException.class,
                () -> suppressor.addSuppressed(throwable, null));
        assertTrue(noException.getMessage().contains("exception"));

        // What the reflective call throws comes out as it is.
        InvocationTargetException self = assertThrows(InvocationTargetException.class,
                () -> suppressor.addSuppressed(throwable, throwable));
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, and here
        // that arrives wrapped rather than rethrown.
        assertTrue(self.getCause() instanceof IllegalArgumentException);
    }

    @Test
    public void createStrategyGivesARandomSource() {
        Random random = suppressor.createStrategy();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            int value = random.nextInt(1000);
            assertTrue(value >= 0 && value < 1000);
            seen.add(value);
        }
        // A source returning one fixed value would leave seen at size 1, while 50 real draws from
        // 1000 values almost surely differ at least once.
        assertTrue(seen.size() > 1);
    }
}
