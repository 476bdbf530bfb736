/*
 * Wraps an OWL maximum-cardinality restriction "max n r.C" as a Concept and QCR, with a Role and
 * an Atomic qualifier. It can be built from an existing OWL restriction or directly from its
 * parts. Both constructors draw the ID from the same counter, and the restriction is usable only
 * as a superclass disjunct.
 */
package owl;

import main.Conjunction;
import main.Disjunction;

import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectProperty;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectMaxCardinalityImpl;

public class AtMost extends OWLObjectMaxCardinalityImpl implements Concept, QCR {

  private static final long serialVersionUID = 1L;
  /**
   * IDs start at 6 × idRange, so the first AtMost is 6000000.
   */
  private static Long nextID = 6L * Concept.idRange;  
  private Long id;
  private Role role;
  private Atomic qualifier;

  public AtMost(OWLObjectMaxCardinality max){
    super(max.getProperty(), 
        max.getCardinality(),
        max.getFiller());
    
    this.role = new Role(((OWLObjectProperty) max.getProperty()).getIRI());
    
    // Only AtomicConcept and OneOf fillers yield a qualifier; any other filler leaves it null.
    if( max.getFiller() instanceof AtomicConcept) {
      this.qualifier = (AtomicConcept) max.getFiller();
    }else if( max.getFiller() instanceof OneOf) {
      this.qualifier = ((OneOf) max.getFiller()).getIndividual();
    }
    
    this.id = nextID++;
  }
  
  /**
   * The qualifier is passed to the OWL superclass as the filler, so it must also be an
   * OWLClassExpression or the cast throws ClassCastException.
   */
  public AtMost(int cardinality, Role role, Atomic qualifier){
    super(role, cardinality, (OWLClassExpression) qualifier);
    
    this.role = role;
    this.qualifier = qualifier;
    
    this.id = nextID++;
  }
  
  public Long getID(){
    return this.id;
  }
  
  public Role getRole(){
    return this.role;
  }
  
  public Atomic getQualifier(){
    return this.qualifier;
  }

  public Disjunction asDisjunction() {
    return new Disjunction(this);
  }

  public Conjunction asConjunction() {
    throw new IllegalArgumentException("AtMost is not allowed as subclass.");
  }
  
  @Override
  public String toString(){
    // Renders, for example, cardinality 0, role r and qualifier A as "max 0 r.A".
    return new StringBuilder("max ")
        .append(super.getCardinality()).append(" ")
        .append(this.role).append(".")
        .append(this.qualifier).toString();
  }

}
