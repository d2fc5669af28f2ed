/*
 * Fixed set of manufacturer constants, with no fields or methods.
 */
package app.ui;

/** Device manufacturers. */
public enum Manufacturer {
    XIAOMI, SAMSUNG, OPPO, HUAWEI, MEIZU, ONEPLUS, LETV, ASUS, HTC, ZTE, VIVO
}
