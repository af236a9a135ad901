// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

/** Facts about the running platform. */
public class JGoGlobal {
    /** Whether the running Java is at least the given version, as 1.5 or 17. */
    public static boolean isAtLeastJavaVersion(double version) {
        return major(Double.parseDouble(System.getProperty("java.specification.version"))) >= major(version);
    }

    // 1.5 is Java 5: versions before 9 were numbered 1.x
    private static double major(double version) {
        return (version < 2) ? (version - 1) * 10 : version;
    }
}
