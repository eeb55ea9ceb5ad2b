// Stand-in for the billing SDK's step holder: y is 1 while an order is open, 0 once it is answered.
package mm.purchasesdk.c;

public class m {
    public static int y;
}
