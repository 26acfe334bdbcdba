// Stand-in for the host framework's OMM root type: only the members this module calls.
package bxm.omm.root;

import java.io.Serializable;

public interface IOmmObject extends Serializable, Cloneable {

	void set(String key, Object value);
}
