// Stand-in for the host framework's OMM type: only the members this module calls.
package bxm.omm.predict;

public interface Predictable {

	long predictMessageLength();
}
