/*
 * Reads an ontology file through Input, then builds a Factory, a Normalize over it and an Ontology
 * for the same path, using none of them further.
 */
package cplex;

import main.Factory;
import main.Input;
import main.Normalize;
import main.Ontology;

public class Driver {

	public static void main(String[] args) {

		Input input = new Input();
		input.readOntology("C:\\Users\\alex\\Dropbox\\Ontologies\\QCRs.owl");

		Factory factory = new Factory();

		Normalize normal = new Normalize(factory);

		Ontology ontology = new Ontology(
				"C:\\Users\\alex\\Dropbox\\Ontologies\\QCRs.owl");
	}
}
