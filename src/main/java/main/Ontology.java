/*
 * Loads an OWL ontology file with the OWL API, normalizes its axioms through the shared Factory
 * and Normalize objects, and indexes them for lookup by atomic concept. loadOntology must run
 * before the lookup methods or toString, since it is the only place the index multimaps are built.
 * The first index keys each axiom by every atomic conjunct of its subclass side. The second keys
 * the axioms whose subclass is OWLThing by each atomic disjunct of their superclass. getGoals
 * reads a second file and uses the same factory to pick the atoms to query.
 */
package main;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import owl.Atomic;
import owl.AtomicConcept;
import owl.Concept;
import owl.NormalizedAxiom;

public class Ontology {

	private OWLOntology ontology;

	private Set<NormalizedAxiom> normalAxioms;

	/**
	 * this class must map OWLThing also
	 */
	private Multimap<Atomic, NormalizedAxiom> mappedAxioms;

	private Factory factory;

	private Normalize normalize;

	private String ontologyFilePath;

	/**
	 * Filled by indexTopAxioms only from axioms stored under the OWLThing key, so it depends on
	 * mappedAxioms being built first.
	 */
	private Multimap<Atomic, NormalizedAxiom> mappedTopAxioms;

	/**
	 * Only records the path and builds the factory and normalizer; no file is read until
	 * loadOntology or getGoals.
	 */
	public Ontology(String ontologyFilePath) {
		this.ontologyFilePath = ontologyFilePath;
		this.factory = new Factory();
		this.normalize = new Normalize(this.factory);
	}

	public AtomicConcept getOWLThing() {
		return this.factory.getOWLThing();
	}

	public AtomicConcept getOWLNothing() {
		return this.factory.getOWLNothing();
	}

	/**
	 * Each call makes a fresh manager, so loading the goals file does not add to the manager that
	 * holds the main ontology.
	 */
	private OWLOntology readOntology(String ontologyFilePath)
			throws OWLOntologyCreationException {
		OWLOntologyManager owlOntologyManager = OWLManager
				.createOWLOntologyManager();
		return owlOntologyManager
				.loadOntologyFromOntologyDocument(new File(ontologyFilePath));
	}

	private Set<NormalizedAxiom> normalizeOntology(Factory factory,
			OWLOntology ontology) {
		Set<NormalizedAxiom> transformed = this.normalize
				.getTransformedAxioms(ontology.getAxioms());
		System.out.println("Normalized Axioms:");
		for (NormalizedAxiom axiom : transformed) {
			System.out.println(axiom);
		}
		return transformed;
	}

	private void indexOntology(Set<NormalizedAxiom> normalAxioms) {
		this.mappedAxioms = ArrayListMultimap.create();
		for (NormalizedAxiom axiom : normalAxioms) {
			// An axiom whose subclass is OWLThing is also filed under the factory's OWLThing, so
			// indexTopAxioms can find it with one lookup.
			if (axiom.getSubClass().isThing()) {
				this.mappedAxioms.put(this.factory.getOWLThing(), axiom);
			}
			for (Atomic atomic : axiom.getSubClass().asConjunctSet()) {
				this.mappedAxioms.put(atomic, axiom);
			}
		}
	}

	/**
	 * it creates the map of top axioms, mappeed to each atom of the disjunction
	 */
	private void indexTopAxioms() {
		this.mappedTopAxioms = ArrayListMultimap.create();
		Collection<NormalizedAxiom> topaxioms = this.mappedAxioms
				.get(this.factory.getOWLThing());
		for (NormalizedAxiom axiom : topaxioms) {
			// An axiom whose superclass is OWLNothing is also keyed under OWLNothing, in addition
			// to any atomic disjuncts; disjuncts that are not Atomic are skipped.
			if (axiom.getSuperClass().isNothing()) {
				this.mappedTopAxioms.put(this.factory.getOWLNothing(), axiom);
			}

			for (Concept dis : axiom.getSuperClass().asDisjunctSet()) {
				if (dis instanceof Atomic) {
					this.mappedTopAxioms.put((Atomic) dis, axiom);
				}
			}
		}
	}

	public Collection<NormalizedAxiom> getTopAxiomsRelatedTo(Atomic concept) {

		// Multimap.asMap().get gives null, not an empty collection, for an atom with no top
		// axioms, so callers must check for null.
		return this.mappedTopAxioms.asMap().get(concept);
	}

	public void loadOntology() {

		try {
			// Order matters: normalizing fills the factory, the first index uses the normalized
			// axioms, and the top index reads the first index.
			this.ontology = this.readOntology(this.ontologyFilePath);
			this.normalAxioms = this.normalizeOntology(this.factory,
					this.ontology);
			this.indexOntology(this.normalAxioms);
			this.indexTopAxioms();
		} catch (OWLOntologyCreationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The TreeSet orders goals by Atomic's natural ordering and removes duplicates. Individuals
	 * are always included. Named classes from the goals file are kept only if the factory already
	 * knows them; otherwise unknown classes are dropped silently.
	 */
	public SortedSet<Atomic> getGoals(String goalsFilePath) {
		SortedSet<Atomic> goals = new TreeSet<>();
		goals.addAll(this.factory.getIndividualList().values());
		try {
			OWLOntology goalsOntology = this.readOntology(goalsFilePath);
			Set<OWLClass> potentialGoals = goalsOntology.getClassesInSignature();
			if (potentialGoals.size() > 0) {
				for (OWLClass goal : potentialGoals) {
					Optional<String> remainder = goal.getIRI().getRemainder();
					if (remainder.isPresent()) {
						AtomicConcept newgoal = this.factory
								.getClassOrNull(goal);
						if (newgoal != null) {
							goals.add(newgoal);
						}
					}
				}
			} else {
				goals.addAll(this.factory.getConceptList().values());
			}
			goals.addAll(this.factory.getIndividualList().values());
			// OWLNothing is never returned as a goal, whichever branch ran.
			goals.remove(this.getOWLNothing());
		} catch (OWLOntologyCreationException e) {
			// A goals file that cannot be loaded is not an error: all concepts and individuals are
			// used instead.
			System.err.println("No query file exist!");
			goals.addAll(this.factory.getConceptList().values());
			goals.addAll(this.factory.getIndividualList().values());
			goals.remove(this.getOWLNothing());
		}

		return goals;
	}

	@Override
	public String toString() {
		return this.mappedAxioms.asMap().toString();
	}

	public Collection<NormalizedAxiom> getAxiomRelatedTo(Atomic concept) {
		// Returns null, not an empty collection, for an atom that appears in no subclass
		// conjunction.
		return this.mappedAxioms.asMap().get(concept);
	}

	public Normalize getNormalize() {
		return this.normalize;
	}

	public Factory getFactory() {
		return this.factory;
	}
}
