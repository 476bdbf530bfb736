/*
 * Loads an OWL ontology from a file path using a fresh OWL API manager; a load failure is reported
 * as a stack trace and returned as null.
 */
package main;

import java.io.File;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;

public class Input {
	
	public Input() {
		 
	}
	
	
	public OWLOntology readOntology(String ontologyFilePath) {
		// Get hold of an ontology manager
        OWLOntologyManager owlOntologyManager;
        OWLOntology ontology = null;
        try {
        		// Each call creates its own manager, so ontologies loaded by separate calls do not
        		// share one.
        		owlOntologyManager = OWLManager.createOWLOntologyManager();
	
	        // Load an ontology from the given file
	        ontology = owlOntologyManager.loadOntologyFromOntologyDocument(new File(ontologyFilePath));
	
        }catch (OWLOntologyCreationException e) {
			// The exception is swallowed after printing, so callers must check for a null
			// ontology.
			e.printStackTrace();
		}
       
       return ontology;
	}
}
