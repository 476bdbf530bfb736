/*
 * Wraps an OWL object property IRI as a Role that is also a DecompositionMember. Its string form
 * is the IRI remainder, or null when the IRI has none.
 */
package owl;

import cplex.DecompositionMember;

import java.util.Optional;

import org.semanticweb.owlapi.model.IRI;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectPropertyImpl;

public class Role extends OWLObjectPropertyImpl implements DecompositionMember {

  private static final long serialVersionUID = 1L;

  public Role(IRI iri){
    super(iri);
  }
  
  @Override
  public String toString(){
    Optional<String> s = super.getIRI().getRemainder();
    if(s.isPresent()){
      return s.get();
    }
    return null;
  }


}
