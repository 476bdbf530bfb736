/*
 * Gathers, for one tableau node, the constraints an arithmetic solver needs: QCRs and universals
 * taken from axioms, subsumptions over a decomposition set of roles and atoms, related nominals
 * and possible merges. updateQCRLists sorts an axiom's restrictions into known (subclass Thing) or
 * possible lists, grows the decomposition set and queues qualifiers. updateSubsumptionList then
 * drains that queue, pulling in related ontology axioms and node clauses. determine and
 * strictUnsatisfiable copy the gathered state into a Solver. The updated flag records any change
 * since the last determine call, and adding a nominal atom also registers this node with that
 * nominal's node.
 */
package cplex;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import graph.Core_Axiom;
import graph.Node;
import graph.NominalNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;

import main.DisjunctQCR;
import main.Disjunction;
import main.Ontology;

import owl.AtLeast;
import owl.AtMost;
import owl.Atomic;
import owl.AtomicConcept;
import owl.Concept;
import owl.Existential;
import owl.Nominal;
import owl.NormalizedAxiom;
import owl.QCR;
import owl.Role;
import owl.Universal;

public class Arithmetic {

	private Node node;
	/**
	 * list of possible Nominal successor/predecessor of current node
	 */
	public HashSet<Nominal> relatedNominals;

	/**
	 * list of known Nominal successor/predecessor of current node
	 */
	public HashSet<Nominal> KnownRelatedNominal;

	/**
	 * list of known universals Need to be added to each other items in
	 * possibleQCRs
	 */
	private SetMultimap<Universal, NormalizedAxiom> knownUniversals;

	/**
	 * list of possible QCRs
	 */
	private SetMultimap<DisjunctQCR, NormalizedAxiom> possibleQCRs;

	/**
	 * list of known QCRs Need to be added to each other items in
	 * possibleQCRs
	 */
	private SetMultimap<DisjunctQCR, NormalizedAxiom> knownQCRs;

	/**
	 * subsumption list in current node
	 */
	private HashSet<NormalizedAxiom> subsumptions;

	/**
	 * possible merge list written as set of PA={(z,D=>bottom):z in Nodes}
	 */
	private HashSet<Core_Axiom> possibleMerges;

	// related to decomposition set
	/**
	 * list of qualifiers in qcrs in this Arithmetic
	 */
	private HashSet<Atomic> qualifiers;

	/**
	 * decomposition set. At starting point Arithmetic has below included items
	 * is initialized through TBox and modified through arithmetic function
	 */
	private HashSet<DecompositionMember> decompositionSet;

	private Ontology ontology;

	private HashMap<Atomic, Node> nodeList;

	// will be set to true if any change happen in Arithmetic
	private boolean updated = false;
	/**
	 * Roles and qualifiers of at-least or existential restrictions asserted for every individual,
	 * read through isKnownRelation and isKnownSuccessor.
	 */
	private HashSet<Role> knownRelation;
	private HashSet<Atomic> knownSuccessor;

	public Arithmetic(Ontology ontology, HashMap<Atomic, Node> nodeList, Node node) {
		this.knownRelation = new HashSet<Role>();
		this.knownSuccessor = new HashSet<Atomic>();
		this.possibleQCRs = HashMultimap.create();
		this.knownQCRs = HashMultimap.create();
		this.decompositionSet = new HashSet<DecompositionMember>();
		this.relatedNominals = new HashSet<Nominal>();
		this.KnownRelatedNominal = new HashSet<Nominal>();
		this.knownUniversals = HashMultimap.create();

		this.subsumptions = new HashSet<NormalizedAxiom>();
		this.possibleMerges = new HashSet<Core_Axiom>();
		this.qualifiers = new HashSet<Atomic>();

		this.ontology = ontology;
		this.nodeList = nodeList;
		this.node = node;
	}

	public void updateQCRLists(NormalizedAxiom axiom) {
		HashSet<QCR> allQCRs = axiom.getSuperClass().getQCRs();
		// Only an axiom whose subclass is Thing and whose superclass is exactly one QCR makes its
		// successor certain; Thing ⊑ ≥2 R.A qualifies, Thing ⊑ ≥2 R.A ⊔ B does not.
		if (allQCRs.size() == 1 && axiom.getSubClass().isThing() && axiom.getSuperClass().size() == 1) {
			for (QCR qcr : allQCRs) {
				if (qcr instanceof AtLeast || qcr instanceof Existential) {
					this.knownSuccessor.add(qcr.getQualifier());
					this.knownRelation.add(qcr.getRole());
				}
			}
		}
		HashSet<Universal> allUniversal = axiom.getSuperClass().getUniversals();

		// When every superclass disjunct is a universal, a nominal qualifier is a certain
		// neighbour, so it goes to KnownRelatedNominal.
		if (allUniversal.size() == axiom.getSuperClass().size() && axiom.getSubClass().isThing()) {
			// it is just Universal restriction
			for (Universal uni : allUniversal) {
				if (uni.getQualifier() instanceof Nominal) {
					this.KnownRelatedNominal.add((Nominal) uni.getQualifier());
				}
			}
		}

		// A lone unconditional universal is kept as a universal; in every other case each
		// universal is rewritten as an at-most QCR in the local QCR set, plus a disjunction
		// subsumption between the two qualifiers.
		if (allUniversal.size() == 1 && axiom.getSuperClass().size() == 1 && axiom.getSubClass().isThing()) {
			for (Universal uni : allUniversal) {
				if (this.knownUniversals.put(uni, axiom)) {
					this.updated = true;
				}
			}
		} else

			for (Universal uni : allUniversal) {
				AtMost atMost = uni.asAtMost(ontology);
				if (allQCRs.add(atMost)) {
					this.updated = true;
				}
				addSubsumption(new NormalizedAxiom(new Disjunction(uni.getQualifier(), atMost.getQualifier())));
			}

		// Known only if, after the rewrite, all superclass disjuncts are QCRs and the subclass is
		// Thing; e.g. Thing ⊑ ∀R.A ⊔ ≥1 S.B gives two QCRs for a superclass of size 2, so it is
		// known.
		if (allQCRs.size() == axiom.getSuperClass().size() && axiom.getSubClass().isThing()) {

			if (allQCRs.size() != 0) {
				if (this.knownQCRs.put(new DisjunctQCR(allQCRs), axiom)) {
					for (QCR qcr : allQCRs) {
						if (qcr.getQualifier() instanceof Nominal) {
							this.KnownRelatedNominal.add((Nominal) qcr.getQualifier());
						}
					}

					this.updated = true;
				}
			}
		} else {
			if (allQCRs.size() != 0) {
				if (this.possibleQCRs.put(new DisjunctQCR(allQCRs), axiom)) {
					// update in qcrs list of Arithmetic
					this.updated = true;
				}
			}
		}

		// Every role and qualifier joins the decomposition set, and qualifiers are queued for
		// updateSubsumptionList.
		for (QCR qcr : allQCRs) {
			this.addToDecompositionSet(qcr.getRole());
			this.addToDecompositionSet(qcr.getQualifier());
			this.qualifiers.add(qcr.getQualifier());
		}

		for (Universal uni : allUniversal) {
			this.addToDecompositionSet(uni.getRole());
			this.addToDecompositionSet(uni.getQualifier());
			this.qualifiers.add(uni.getQualifier());
		}
	}

	/**
	 * Removes each queued qualifier through the iterator, so a qualifier is processed once unless
	 * updateQCRLists queues it again; atoms added later by addSubsumption are not queued.
	 */
	public void updateSubsumptionList() {
		Iterator<Atomic> it = qualifiers.iterator();

		while (it.hasNext()) {
			Atomic mem = it.next();
			this.node.logger.info("Update Subsumption: " + mem);
			it.remove();
			Collection<NormalizedAxiom> axioms = ontology.getAxiomRelatedTo(mem);
			if (axioms != null) {
				for (NormalizedAxiom ax : axioms) {
					this.addSubsumption(ax);
				}
			}
			// A Nominal key is assumed to map to a NominalNode, whose possible merges are copied
			// here tagged with that nominal.
			if (nodeList.containsKey(mem)) {
				// if it is nominal and there are possible merge in it, add
				// them too

				if (mem instanceof Nominal) {
					for (NormalizedAxiom ax : ((NominalNode) nodeList.get(mem)).getPossibleMerges()) {
						this.node.logger.info("Possible Merge from " + this.node.getCore());
						this.addPossibleMerge(ax, mem);
					}
				}

				for (NormalizedAxiom ax : nodeList.get(mem).getKnownAtomicClauses()) {
					this.addSubsumption(ax);
				}
			}

		}

	}

	/**
	 * The back-link is registered only on first insertion, keeping the nominal node's related-node
	 * list in step with relatedNominals.
	 */
	private void addToRelatedNominal(Nominal nominal) {
		if (this.relatedNominals.add(nominal)) {
			NominalNode nominalNode = this.node.getNominalNode(nominal);
			nominalNode.addRelatedNodeToNominal(this.node);

		}
	}

	/**
	 * Unregisters from the nominal node only if the nominal was actually present.
	 */
	private void removeFromRelatedNominal(Nominal nominal) {
		this.node.logger.info("Remove Nominal " + nominal + " from (" + this.node.getCore() + ")");
		if (this.relatedNominals.remove(nominal)) {
			NominalNode nominalNode = (NominalNode) nodeList.get(nominal);
			nominalNode.removeRelatedNodeFromNominal(this.node);
		}
	}

	private void addToDecompositionSet(Role role) {
		this.decompositionSet.add(role);

	}

	private void addToDecompositionSet(Atomic atom) {
		if (atom instanceof Nominal) {
			this.addToRelatedNominal((Nominal) atom);
		}
		this.decompositionSet.add(atom);

	}

	/**
	 * Non-atomic members of the set are skipped; only atomic ones enter the decomposition set.
	 */
	private void addToDecompositionSet(SortedSet<Concept> members) {
		for (Concept member : members) {
			if (member instanceof Atomic) {
				this.addToDecompositionSet((Atomic) member);
			}
		}
	}

	private void removeFromDecompositionSet(Atomic atom) {
		this.node.logger.info("Remove from DS (" + this.node.getCore() + ") " + atom);
		if (atom instanceof Nominal) {
			this.node.logger.info(
					"Remove " + atom + " From Related Nominal of (" + this.node.getCore() + ")");
			this.removeFromRelatedNominal((Nominal) atom);
		}
		this.decompositionSet.remove(atom);

	}

	private void removeFromDecompositionSet(SortedSet<Concept> members) {
		for (Concept member : members) {
			if (member instanceof Atomic) {
				this.removeFromDecompositionSet((Atomic) member);
			}
		}
	}

	/**
	 * Accepted only for a subsumption whose subclass conjuncts are all already in the
	 * decomposition set; its superclass atoms then join the set, which can let later subsumptions
	 * over them be accepted. Returns true only for a new axiom.
	 */
	public boolean addSubsumption(NormalizedAxiom ax) {
		this.node.logger.info(ax.toString());
		if (ax.isSubsumption()
				&& this.decompositionSet.containsAll(ax.getSubClass().asConjunctSet())) {
			if (this.subsumptions.add(ax)) {
				this.addToDecompositionSet(ax.getSuperClass().asDisjunctSet());
				this.updated = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * The decomposition set is not shrunk when a subsumption is removed.
	 */
	public boolean removeSubsumption(NormalizedAxiom ax) {
		if (ax.isSubsumption()) {
			// TODO: should indirectly related items be removed?
			if (this.subsumptions.remove(ax)) {
				this.updated = true;
				return true;
			}
		}
		return false;
	}

	public void removeQCRs(NormalizedAxiom ax) {
		// The non-short-circuit | makes both maps get purged even when the first one already
		// changed.
		if (this.possibleQCRs.values().removeIf(ax::equals) | this.knownQCRs.values().removeIf(ax::equals)) {
			this.updated = true;
		}
	}

	/**
	 * Entries are keyed by the (core, axiom) pair, so the same axiom from two different cores is
	 * stored twice.
	 */
	public boolean addPossibleMerge(NormalizedAxiom ax, Atomic core) {
		// the related axiom of core
		if (this.possibleMerges.add(new Core_Axiom(core, ax))) {
			this.node.logger.info("Add Possible Merge " + ax);
			this.addToDecompositionSet(ax.getSuperClass().asDisjunctSet());
			this.updated = true;
			return true;
		}
		this.node.logger.info("Already There!!!");

		return false;
	}

	public boolean removePossibleMerge(NormalizedAxiom ax, Atomic core) {

		this.node.logger.info("Possible Merge: " + ax + " remove from " + this.node.getCore());
		if (this.possibleMerges.remove(new Core_Axiom(core, ax))) {

			this.node.logger.info("Remove " + ax + " from " + this.node.getCore());
			this.updated = true;
			return true;
		}
		this.node.logger.info("Does not Exist There!!!");
		return false;
	}

	/**
	 * Hands the solver snapshots of the state, so the solver cannot alter these fields; the flag
	 * passed to solve is true here, and updated is cleared whatever the result.
	 */
	public boolean determine(ArrayList<PartitionElement> solution,
			ArrayList<ArrayList<NormalizedAxiom>> localCC,
			ArrayList<NormalizedAxiom> globalCC) {

		ArrayList<DecompositionMember> decompositionSet = new ArrayList<DecompositionMember>(
				this.decompositionSet);
		ArrayList<Nominal> nominals = new ArrayList<Nominal>(this.relatedNominals);
		ArrayList<NormalizedAxiom> subsumptions = new ArrayList<NormalizedAxiom>(
				this.subsumptions);
		// check the possible merge to find whether it is already in the
		// subsumptions or not
		ArrayList<Core_Axiom> merges = new ArrayList<Core_Axiom>(this.possibleMerges);
		// Iterating the field while removing from the copy avoids modifying the collection being
		// iterated; a merge whose axiom is already a subsumption would add nothing.
		for (Core_Axiom cAx : possibleMerges) {
			if (subsumptions.contains(cAx.getAxiom())) {
				// it means the axiom is already in the subsumption list
				merges.remove(cAx);
			}
		}
		// An ArrayListMultimap keeps duplicate key-value pairs, with known QCRs first and then
		// possible ones.
		Multimap<DisjunctQCR, NormalizedAxiom> allQCRs = ArrayListMultimap
				.create(this.knownQCRs);
		this.node.logger.info("Arithmetic known QCRs : " + this.knownQCRs);
		allQCRs.putAll(this.possibleQCRs);
		this.node.logger.info("Arithmetic possible QCRs : " + this.possibleQCRs);
		Solver solver = new Solver(allQCRs,
				decompositionSet, subsumptions,
				this.knownUniversals,
				nominals, merges,
				this.node);
		boolean feasible = solver.solve(solution, localCC, globalCC, true);

		this.updated = false;
		return feasible;
	}

	/**
	 * Returns true when adding checkSubsumption makes only the certain constraints infeasible:
	 * known QCRs, known related nominals, no merges, no conflict lists and a false flag; updated
	 * is left untouched.
	 */
	public boolean strictUnsatisfiable(NormalizedAxiom checkSubsumption) {
		ArrayList<PartitionElement> solution = new ArrayList<PartitionElement>();
		ArrayList<DecompositionMember> decompositionSet = new ArrayList<DecompositionMember>(
				this.decompositionSet);
		ArrayList<Nominal> nominals = new ArrayList<Nominal>(this.KnownRelatedNominal);
		ArrayList<NormalizedAxiom> subsumptions = new ArrayList<NormalizedAxiom>(
				this.subsumptions);
		subsumptions.add(checkSubsumption);

		ArrayList<Core_Axiom> merges = new ArrayList<Core_Axiom>();

		Solver solver = new Solver(knownQCRs, decompositionSet,
				subsumptions, this.knownUniversals, nominals, merges,
				this.node);
		boolean feasible = solver.solve(solution, null, null, false);
		return !feasible;

	}

	/**
	 * True if any list changed since the last determine call.
	 */
	public boolean modified() {
		return this.updated;
	}

	public boolean isKnownSuccessor(AtomicConcept atomic) {
		return this.knownSuccessor.contains(atomic);
	}

	public boolean isKnownRelation(Role role) {
		return knownRelation.contains(role);
	}

}
