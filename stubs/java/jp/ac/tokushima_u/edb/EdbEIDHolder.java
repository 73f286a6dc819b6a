/* Stand-in for the outside library, which cannot be had here: anything that stands for an EID. */
package jp.ac.tokushima_u.edb;

public interface EdbEIDHolder {
	EdbEID eid();
}
