/*
 * Adds one throwable to another's suppressed list through reflection. The lookup of Throwable's
 * public addSuppressed(Throwable) and getSuppressed methods is done in the nested holder class
 * MethodCache, whose static initializer runs the first time one of its fields is read. When no
 * matching addSuppressed was found, addSuppressed does nothing. Anything thrown by the reflective
 * call is rethrown unchecked through sneakyThrow. createStrategy separately returns a new
 * FallbackThreadLocalRandom.
 */
package app.throwable;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public class ThrowableSuppressor {
    public Random createStrategy() {
        return new FallbackThreadLocalRandom();
    }

    public void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");

        // Reading this static field starts MethodCache's class initialization on first use, so the
        // scan of Throwable's methods runs once.
        Method m = MethodCache.addSuppressedMethod;
        // The field is null when Throwable has no public one-argument addSuppressed taking
        // Throwable; the call is then skipped without error.
        if (m != null) {
            try {
                m.invoke(throwable, exception);
            } catch (Throwable thrown) {
                // This catches whatever invoke throws; an exception raised inside addSuppressed
                // reaches here wrapped in an InvocationTargetException. The throw keyword only
                // satisfies the compiler, because sneakyThrow never returns.
                throw sneakyThrow(thrown);
            }
        }
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class MethodCache {
        public static final MethodCache instance = new MethodCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            // getMethods lists public methods only, inherited ones included.
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");

            Method addSuppressed = null;
            Method getSuppressed = null;

            for (Method t : methods) {
                if (Intrinsics.areEqual(t.getName(), "addSuppressed")) {
                    Class[] types = t.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(types, "it.parameterTypes");
                    // singleOrNull yields null unless there is exactly one parameter, so only the
                    // overload whose single parameter is Throwable matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(types), Throwable.class)) {
                        addSuppressed = t;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;

            for (Method candidate : methods) {
                // getSuppressed is matched by name alone; the first method with that name is kept.
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    getSuppressed = candidate;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
