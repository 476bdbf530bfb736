/*
 * Command-line entry point that reads the input and goals ontology paths from the arguments. It
 * then loads the input ontology, reads the goals from the goals ontology and runs the reasoner on
 * them, printing the time taken by loading and by reasoning.
 */
package main;

import java.util.SortedSet;

import owl.Atomic;

public class Main {
	public static void main(String[] args) throws Exception {
		String inputPath = null;
		// The goals path falls back to a fixed default unless -g or --goals is given, while the
		// input path stays null without -i or --input.
		String goalsPath = "C:\\Users\\sampleuser\\Dropbox\\Ontologies\\Goals.owl";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-i") || args[i].equals("--input")) {
				// The flag's value is consumed by advancing i. If the flag is the last argument,
				// an error is printed and the loop ends with the default kept; unrecognized
				// arguments are skipped.
				i++;
				if (i < args.length)
					inputPath = args[i];
				else
					System.err.println("No input ontology is provided!");
			} else if (args[i].equals("-g") || args[i].equals("--goals")) {
				i++;
				if (i < args.length)
					goalsPath = args[i];
				else
					System.err.println("No goals ontology is provided!");
			}
		}

		// The reported normalization time covers both building the Ontology and loadOntology.
		long startTime = System.currentTimeMillis();
		Ontology ontology = new Ontology(inputPath);
		ontology.loadOntology();
		long stopTime = System.currentTimeMillis();
		long normalizationTime = stopTime - startTime;
		System.out.println("Normalization Time: " + normalizationTime + " ms.");

		System.out.println(ontology);
		System.out.println("-------------------------------------------------");

		SortedSet<Atomic> goals = ontology.getGoals(goalsPath);
		System.out.println(goals);
		System.out.println("-------------------------------------------------");

		// Classification time covers creating the Reasoner and running it, but not reading the
		// goals.
		startTime = System.currentTimeMillis();

		Reasoner reasoner = new Reasoner(ontology, goals);
		reasoner.run();
		stopTime = System.currentTimeMillis();
		long classificationTime = stopTime - startTime;
		System.out.println("Classification Time: " + classificationTime + " ms.");
	}
}
