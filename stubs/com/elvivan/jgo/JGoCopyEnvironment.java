// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.util.IdentityHashMap;

/** Maps each original object to its copy while copying. */
public class JGoCopyEnvironment extends IdentityHashMap<JGoObject, JGoObject> {
}
