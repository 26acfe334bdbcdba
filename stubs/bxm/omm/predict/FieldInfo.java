// Stand-in for the host framework's OMM type: only the members this module calls.
package bxm.omm.predict;

import java.util.List;

public interface FieldInfo {

	List<String> getFieldNames();
}
