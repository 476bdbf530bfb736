/*
 * Wraps an OWL object intersection as a Concept, passing its operands to the implementation base
 * class; it can be wrapped only as a conjunction.
 */
package owl;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectIntersectionOfImpl;

public class Intersection extends OWLObjectIntersectionOfImpl implements Concept {

  private static final long serialVersionUID = 1L;

  public Intersection(OWLObjectIntersectionOf intersection){
    super(intersection.operands());
  }
  
  public Disjunction asDisjunction() {
    // Converting an intersection on the superclass side always fails here.
    throw new IllegalArgumentException("Intersection is not allowed as superclass.");
  }

  public Conjunction asConjunction() {
   return new Conjunction(this);
  }

  /**
   * An intersection carries no ID, so callers get null.
   */
  @Override
  public Long getID() {    return null;
  }
}
