/*
 * Wraps a named OWL class as an atomic Concept with a numeric ID. owl:Thing and owl:Nothing get
 * the fixed IDs 1 and 0, and every other class draws a fresh ID from a counter. It can sit on
 * either side of an axiom.
 */
package owl;

import java.util.Optional;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLClass;

import uk.ac.manchester.cs.owl.owlapi.OWLClassImpl;

public class AtomicConcept extends OWLClassImpl implements Concept, Atomic {

  /**
   * These fixed IDs lie below the counter start of 1 × idRange, so they never collide with counted
   * IDs.
   */
  private final Long THING_ID = 1L;
  private final Long NOTHING_ID = 0L;
  
  private static final long serialVersionUID = 1L;

  private static Long nextID = 1L * Concept.idRange;
  
  private Long id;
  
  public AtomicConcept(OWLClass concept){
    super(concept.getIRI());
    if (concept.isOWLThing()){
      this.id = THING_ID;
    } else if (concept.isOWLNothing()){
      this.id = NOTHING_ID;
    } else{
      this.id = nextID++;
    }
  }
  
  public Long getID(){
    return this.id;
  }
  
  public Disjunction asDisjunction(){
    // Nothing is turned into an empty disjunction instead of a one-element disjunction.
    if(this.isOWLNothing()){
      return new Disjunction();
    }
    return new Disjunction(this);
  }
  
  public Conjunction asConjunction(){
    return new Conjunction(this);
  }
  
  @Override
  public String toString(){
    // Prints the IRI remainder, or null if the IRI has none.
    Optional<String> s = super.getIRI().getRemainder();
    if(s.isPresent()){
      return s.get();
    }
    return null;
  }
  
  
}
