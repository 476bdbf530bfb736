/*
 * Wraps an OWL minimum-cardinality restriction "min n r.C" as a Concept and QCR. It keeps the
 * property as a Role and the filler as an Atomic qualifier, and each instance takes a serial ID
 * from a class-wide counter. The restriction may only become a superclass disjunct.
 */
package owl;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectMinCardinalityImpl;

public class AtLeast extends OWLObjectMinCardinalityImpl implements Concept, QCR {

  private static final long serialVersionUID = 1L;
  /**
   * IDs start at 5 × idRange, so the first AtLeast gets 5000000 and the next 5000001, which keeps
   * them apart from the other concept kinds.
   */
  private static Long nextID = 5L * Concept.idRange;  
  private Long id;
  private Role role;
  private Atomic qualifier;

  public AtLeast(OWLObjectMinCardinality min){
    super(min.getProperty(), 
        min.getCardinality(),
        min.getFiller());
    
    this.role = new Role(((OWLObjectProperty) min.getProperty()).getIRI());
    
    // The filler is expected to be wrapped already as an AtomicConcept or a OneOf; for any other
    // filler the qualifier stays null.
    if( min.getFiller() instanceof AtomicConcept) {
      this.qualifier = (AtomicConcept) min.getFiller();
    }else if( min.getFiller() instanceof OneOf) {
      this.qualifier = ((OneOf) min.getFiller()).getIndividual();
    }
    
    this.id = nextID++;
  }

  @Override
  public Role getRole() {
    return this.role;
  }

  @Override
  public Atomic getQualifier() {
    return this.qualifier;
  }

  @Override
  public int getCardinality() {    
    return super.getCardinality();
  }

  @Override
  public Long getID() {    
    return this.id;
  }

  @Override
  public Disjunction asDisjunction() {
    return new Disjunction(this);
  }

  @Override
  public Conjunction asConjunction() {
    // A cardinality restriction cannot serve as a subclass conjunct, so asking for a conjunction
    // always fails.
    throw new IllegalArgumentException("AtLeast is not allowed as subclass.");
  }
  
  @Override
	public String toString(){
	  return new StringBuilder("min ")
        .append(super.getCardinality()).append(" ")
        .append(this.role).append(".")
        .append(this.qualifier).toString();
  }

}
