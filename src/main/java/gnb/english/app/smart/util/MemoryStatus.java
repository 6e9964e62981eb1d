/*
 * Holds only ERROR, a package-visible constant equal to -1.
 */
package gnb.english.app.smart.util;

public class MemoryStatus {

	static final int ERROR = -1;

}
