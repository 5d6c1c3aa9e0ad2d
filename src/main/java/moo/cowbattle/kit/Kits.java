/*
 * The shared set of every constructed kit, filled by Kit's constructor.
 */
package moo.cowbattle.kit;

import java.util.HashSet;
import java.util.Set;

public class Kits{

	public static Set<Kit> kits = new HashSet<Kit>();
	
}
