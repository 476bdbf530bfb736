/*
 * Pairs an atomic core with a normalized axiom as a value object. Equality and hash both depend on
 * the two parts, so a pair can serve as a set or map key.
 */
package graph;

import owl.Atomic;
import owl.NormalizedAxiom;

public class Core_Axiom {
	private Atomic core;
	private NormalizedAxiom axiom;
	
	public Core_Axiom(Atomic core, NormalizedAxiom axiom) {
		this.core = core;
		this.axiom = axiom;
	}
	
	public Atomic getCore() {
		return core;
	}
	public void setCore(Atomic core) {
		this.core = core;
	}
	public NormalizedAxiom getAxiom() {
		return axiom;
	}
	public void setAxiom(NormalizedAxiom axiom) {
		this.axiom = axiom;
	}
	
	public boolean equals(Object obj){

		Core_Axiom core_Axiom	= (Core_Axiom)obj;
		if( (core.equals(core_Axiom.core)) && ((axiom.equals(core_Axiom.axiom))))
			return true;				
	
		return false;
	}
	
	public int hashCode(){
		// Summing both hashes gives equal pairs equal hashes, since equals compares both parts.
		return core.hashCode() + axiom.hashCode();
	}
	
	public String toString(){
		return axiom + " " + core;
	}
	
}
