/*
 * Prints a fixed message to standard output when test is called.
 */
package tallaVan;

public class Koe {
	public void test() {
		System.out.println("Got it too 2!");
	}
}
