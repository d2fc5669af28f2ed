/*
 * Java-callable forms of kotlin.Result's inline-class members (constructor-impl, isFailure-impl,
 * exceptionOrNull-impl), whose compiled names Java can't write. A value is a failure when it is
 * the Result.Failure that ResultKt.createFailure made.
 */
package tasks;

public final class Result {
    private Result() {
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static boolean isFailure_impl(Object value) {
        return value instanceof kotlin.Result.Failure;
    }

    public static Throwable exceptionOrNull_impl(Object value) {
        return isFailure_impl(value) ? ((kotlin.Result.Failure) value).exception : null;
    }
}
