// Stand-in for the trace helper's static (obfuscated D.c_2) that the inlined endSection reads.
package D;

public final class c_2 {
    public static int a;
}
