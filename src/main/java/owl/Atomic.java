/*
 * Contract for atomic decomposition members: a numeric ID, an IRI, and wrapping as a disjunction
 * or conjunction.
 */
package owl;

import cplex.DecompositionMember;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.IRI;

public interface Atomic extends DecompositionMember{
  public Long getID();
  
  public Disjunction asDisjunction();

  public Conjunction asConjunction();
  
  public IRI getIRI();
}
