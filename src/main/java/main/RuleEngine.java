/*
 * Applies a tableau-style node's inference rules to completion state it shares by reference with
 * its caller. Partition solutions from the arithmetic become successor nodes and edges. Queued
 * label axioms are resolved against ontology axioms whose preconditions empty out. Clash culprits
 * and pairs that are strictly unsatisfiable yield new axioms. Nominal facts are pushed to the
 * nodes that nodeList maps nominals to. Every derived axiom reaches a node through addToLabel,
 * either on this node or on a nominal's node.
 */
package main;

import com.google.common.collect.Multimap;

import cplex.Arithmetic;
import cplex.DecompositionMember;
import cplex.PartitionElement;

import graph.Edge;
import graph.Node;
import graph.NominalNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import owl.Atomic;
import owl.AtomicConcept;
import owl.Concept;
import owl.Nominal;
import owl.NormalizedAxiom;
import owl.Role;

/**
 * Holds no state of its own beyond references, so each rule changes the collections handed to the
 * constructor directly.
 */
public class RuleEngine {
	
	/**
	 * The node whose label and core the rules read, and whose logger receives every trace line.
	 */
	private Node node;
	/**
	 * Supplies the partition solutions' context: which roles, successors and nominals are known,
	 * and the strict unsatisfiability test.
	 */
	private Arithmetic arithmetic;
	
	
	private Ontology ontology;

	/**
	 * Maps each atomic core to its node; sigmaRule reuses an existing entry rather than building a
	 * second node for the same core.
	 */
	protected HashMap<Atomic, Node> nodeList;

	private Deque<Node> activeNodes;

	private HashMap<Node, Edge> outgoingEdges;

	private ArrayDeque<NormalizedAxiom> activeLabel;

	private Precondition conditionedOntologyAxioms;

	private HashSet<NormalizedAxiom> emptyConditionList;

	/**
	 * Looked up here by superclass disjuncts (subsumptionRule, findWeakeningsInLabel), while
	 * mappedLabel is looked up by subclass conjuncts.
	 */
	private Multimap<Atomic, NormalizedAxiom> label;
	private Multimap<Atomic, NormalizedAxiom> mappedLabel;

	
	/**
	 * Stores the caller's collections as they are, so additions and removals made by any rule are
	 * seen by every other holder of them.
	 */
	public RuleEngine(Node node, Arithmetic arithmetic,Ontology ontology, HashMap<Atomic, Node> nodeList, Deque<Node> activeNodes,
			HashMap<Node, Edge> outgoingEdges, ArrayDeque<NormalizedAxiom> activeLabel,
			Precondition conditionedOntologyAxioms, HashSet<NormalizedAxiom> emptyConditionList,
			Multimap<Atomic, NormalizedAxiom> label,Multimap<Atomic, NormalizedAxiom> mappedLabel) {
		super();
		
		this.node=node;
		this.arithmetic = arithmetic;
		this.ontology = ontology;
		this.nodeList = nodeList;
		this.activeNodes = activeNodes;
		this.outgoingEdges = outgoingEdges;
		this.activeLabel = activeLabel;
		this.conditionedOntologyAxioms = conditionedOntologyAxioms;
		this.emptyConditionList = emptyConditionList;
		this.label = label;
		this.mappedLabel=mappedLabel;
	}


	

	public void sigmaRule(ArrayList<PartitionElement> solution){
		node.logger.info("***************** Sigma Rule **************************");
		for(PartitionElement partition: solution){
			if(partition.getSigma() >0){
				// At most one target comes back when no nominal is positive, and that target may
				// be null, which the loop below maps to owl:Nothing.
				Vector<Atomic> selects = select(partition);//Vector bar select chandta namzad mide
				for(Atomic selected:selects){
					Node des;
					if (selected == null)
						selected = ontology.getOWLNothing();
					// A Nominal core gets a NominalNode and anything else gets a plain Node; an
					// existing node for the core is always reused.
					if(! nodeList.containsKey(selected)){
						if(selected instanceof Nominal){
							des = new NominalNode(selected, ontology, nodeList, activeNodes);
						}
						else{
							des = new Node(selected, ontology, nodeList, activeNodes);
						}
						
					}else{
						des=nodeList.get(selected);
					}
					sigmaGraphUpdate(des , partition);
				}
			}
		}
	}

	/**
	 * Roles in the partition's positive set become edge labels from this node to des, and the
	 * remaining members are added to des's label unless they equal des's own core.
	 */
	private void sigmaGraphUpdate(Node des,PartitionElement partition) {

		node.logger.info("Sigma Graph Update");
		for (DecompositionMember element : partition.getPositiveSet()) {
			if (element instanceof Role) {
				// When des already has an entry in outgoingEdges, the role is added to that edge
				// along with the arithmetic's known flag; otherwise a new Edge is constructed from
				// this node to des.
				boolean known = arithmetic.isKnownRelation((Role) element);
				if (outgoingEdges.containsKey(des))
					outgoingEdges.get(des).addRole(((Role) element), known);
				else
					new Edge(node, des, true, (Role) element);
			} else {
				if(des.getCore().equals(element)){
					continue;
				}
				des.addToLabel(new NormalizedAxiom((Atomic) element, (Atomic) element));
			}
		}

	}


	/**
	 * Nominals take precedence: if any positive member is a Nominal, all of them are returned and
	 * concepts are ignored. Otherwise the known-successor AtomicConcept with the highest ID is
	 * chosen; for example, IDs 3 and 7 give 7.
	 */
	private Vector<Atomic> select(PartitionElement partition) {
		Vector<Atomic> selectNoms = new Vector<>();
		AtomicConcept selectQualify = null;
		for (DecompositionMember positive : partition.getPositiveSet()) {
			if (positive instanceof Nominal) {
				selectNoms.add((Nominal) positive);
			} else if (positive instanceof AtomicConcept
					&& arithmetic.isKnownSuccessor((AtomicConcept) positive)){
				if(selectQualify==null)
					selectQualify = (AtomicConcept) positive;
				else{
					selectQualify = ((AtomicConcept) positive).getID() > selectQualify.getID()
					? (AtomicConcept) positive: selectQualify;
				}
			}
		}
		// With neither nominals nor known successors, the returned vector holds one null element
		// rather than being empty.
		if (selectNoms.size() == 0) {
			Vector<Atomic> v = new Vector<>();
			v.add(selectQualify);
			return v;
		}
		return selectNoms;
	}


	/**
	 * Works until activeLabel is empty, so any axiom queued during an iteration is also processed
	 * before returning.
	 */
	public void subsumptionRule() {
		node.logger.info(" **************** Subsumption Rule *****************");
		while(! activeLabel.isEmpty()){
			NormalizedAxiom activeAxiom= activeLabel.removeFirst();
			Precondition tempPrecondition=new Precondition();
			// Only atomic disjuncts can trigger ontology axioms; each related axiom is registered
			// in a fresh temporary precondition before the shared one is updated.
			for (Concept concept : activeAxiom.getSuperClass().asDisjunctSet()) {
				if(concept instanceof Atomic){
					Collection<NormalizedAxiom> updatesList = ontology.getAxiomRelatedTo((Atomic)concept);
					if(updatesList !=null){
						for (NormalizedAxiom update : updatesList) {
							conditionedOntologyAxioms.addToTemporaryPreCond(tempPrecondition, update, (Atomic)concept);
						}
					}
				}
			}
			conditionedOntologyAxioms.updatePreCon(tempPrecondition, emptyConditionList);
			
			// Each axiom is removed as it is taken, so a given entry in emptyConditionList is
			// resolved only once.
			Iterator<NormalizedAxiom> it = emptyConditionList.iterator();
			while(it.hasNext()){
				NormalizedAxiom empty = it.next();
				it.remove();

				Vector<Vector<NormalizedAxiom>> resolveSet = new Vector<Vector<NormalizedAxiom>>();
				for(Atomic conj :empty.getSubClass().asConjunctSet()){
					Vector<NormalizedAxiom> v = new Vector<NormalizedAxiom>();
					// For each subclass conjunct, the candidates are label and top axioms whose
					// last superclass disjunct is that conjunct, which is the disjunct resolveOne
					// then drops.
					Collection<NormalizedAxiom> related = label.asMap().get(conj);
					if(related != null)
						for (NormalizedAxiom re : related)
							if (re.getSuperClass().asDisjunctSet().last().equals(conj))
								v.add(re);
					
					related = ontology.getTopAxiomsRelatedTo(conj);
					if(related !=null)
					for (NormalizedAxiom re : related)
						if (re.getSuperClass().asDisjunctSet().last().equals(conj))
							v.add(re);

					
					resolveSet.add(v);
					
				}
				resolve(resolveSet,empty);
			}
		}		
	}


	/**
	 * Starts the recursive product at the first inner set with an empty partial choice.
	 */
	private void resolve(Vector<Vector<NormalizedAxiom>> set, NormalizedAxiom emptyCoAxiom) {
		findAllRelatedAxioms(new Vector<NormalizedAxiom>(),set , 0, emptyCoAxiom);		
	}

	// Resolves every combination that takes one axiom from each inner set.
	private void findAllRelatedAxioms(Vector<NormalizedAxiom> finalSet ,Vector<Vector<NormalizedAxiom>> set, int j , NormalizedAxiom emptyCoAxiom){
		// If any inner set is empty, the recursion never reaches this point and nothing is added.
		// Inner sets of sizes 2 and 3 give 6 resolvents.
		if(set.size()==j){
			NormalizedAxiom axiom = resolveOne(finalSet , emptyCoAxiom);
			node.addToLabel(axiom);
		}else{
			for(int k=0;k<set.get(j).size();k++){
				finalSet.add(set.get(j).get(k));
				findAllRelatedAxioms(finalSet, set,j+1,  emptyCoAxiom);
				finalSet.remove(finalSet.size()-1);
			}
		}

	}

	
	/**
	 * The subclass is the union of the chosen axioms' conjuncts. The superclass combines their
	 * remaining disjuncts with the ontology axiom's whole superclass.
	 */
	private NormalizedAxiom resolveOne(Vector<NormalizedAxiom> resolveSet, NormalizedAxiom ontologyAxiom) {
		Set<Atomic> subclass = new HashSet<>();
		SortedSet<Concept> superclass = new TreeSet<>();
		
		for(NormalizedAxiom ax : resolveSet){
			subclass.addAll(ax.getSubClass().asConjunctSet());
			// the last disjunct is the conjunct it resolves (subsumptionRule)
			superclass.addAll(ax.getSuperClass().asDisjunctSet().headSet(ax.getSuperClass().asDisjunctSet().last()));
		}
		
		// The TreeSet keeps disjuncts sorted and unique, so a disjunct shared by several inputs
		// appears once.
		superclass.addAll(ontologyAxiom.getSuperClass().asDisjunctSet());
		return new NormalizedAxiom(new Conjunction(subclass), new Disjunction(superclass));
	}

	/**
	 * With no culprits at all, owl:Nothing goes into the label. Otherwise nominal occurrence
	 * counts over the global culprits decide which node receives the resolvent.
	 */
	public void bottomRule(ArrayList<ArrayList<NormalizedAxiom>> localCC, ArrayList<NormalizedAxiom> globalCC) {
		node.logger.info(" **************** Bottom Rule *****************");
		
		if (localCC.isEmpty() && globalCC.isEmpty()){
			node.logger.info("unsatifiablity");
			node.addToLabel(new NormalizedAxiom(ontology.getOWLNothing()));
		}
		else{
			if(!globalCC.isEmpty()) {
				// nominal restriction shart entekhab
				HashMap<Nominal, Integer> nomCount = new HashMap<>();
				for (Nominal nominal : arithmetic.relatedNominals)
					nomCount.put(nominal, 0);

				// A nominal that appears on both sides of one axiom is counted twice.
				for (NormalizedAxiom global : globalCC) {
					for (Nominal nom : global.getSuperClass().getNominals())
						nomCount.put(nom, nomCount.get(nom) + 1);
					for (Nominal nom : global.getSubClass().getNominals())
						nomCount.put(nom, nomCount.get(nom) + 1);
				}

				int max = 0;
				for (Nominal nominal : arithmetic.relatedNominals) {
					if (nomCount.get(nominal) > max) {
						max = nomCount.get(nominal);
					}
				}
				
				node.logger.info("Global CC " + globalCC);
				node.logger.info("Local CC " + localCC);

				node.logger.info("Max = " + max + " Global CC = " + globalCC.size());
				if (localCC.isEmpty()) {
					node.logger.info(max + " >= " + globalCC.size() / 2 + " ? ");
					
					// Integer division: with 5 global culprits the threshold is 2. With counts
					// {o1:3, o2:1} over 4 culprits, max is 3 ≥ 2, so o1's node gets the resolvent.
					// Every nominal tied at max receives its own resolvent.
					if (max >= globalCC.size() / 2) {
						HashSet<Nominal> nominals = new HashSet<>(arithmetic.relatedNominals);
						for (Nominal nominal : nominals) {
							
							if (nomCount.get(nominal) == max) {
								node.logger.info("Bottom Resolve, Global Only");
								node.logger.info("add to Label from Bottom");
								
								node.logger.info("Bottom Resolve One: " + nodeList.get(nominal).getCore());
								nodeList.get(nominal).addToLabel(bottomResolveOne(globalCC, nodeList.get(nominal)));
							}
						}
					} else{
						node.logger.info(" No Conclusion!");
					}
				} else {
					 // With local culprits present, the threshold becomes the full global count;
					 // in the 4-culprit example 3 ≥ 4 fails and nothing is derived. Resolution
					 // happens only when a top nominal is this node's core.
					 if (max >= globalCC.size()) {
						for (Nominal nominal : arithmetic.relatedNominals) {
							if (nomCount.get(nominal) == max && nominal.equals(node.getCore())) {
								node.logger.info("Bottom Resolve, Global and Local");
								bottomResolve(localCC, globalCC);
							}
						}
					}
				}
			}
			else{
				node.logger.info("Bottom Resolve, Local Only");
				node.logger.info("Local CC = " + localCC);
				bottomResolve(localCC,globalCC);
			}
		}
		
	}

	/**
	 * The core of n is removed after each culprit is merged, so it never ends up in the subclass.
	 * Nominals from all-atomic superclasses move into the subclass instead.
	 */
	private NormalizedAxiom bottomResolveOne(ArrayList<NormalizedAxiom> clashculprits, Node n) {
		
		Set<Atomic> subclass = new HashSet<>();
		SortedSet<Concept> superclass = new TreeSet<>();
		
		
		for(NormalizedAxiom ax : clashculprits){
			subclass.addAll(ax.getSubClass().asConjunctSet());
			if (ax.getSuperClass().allAtomic()) 
				subclass.addAll(ax.getSuperClass().getNominals());
			subclass.remove(n.getCore());
			superclass.addAll(ax.getSuperClass().asDisjunctSet());
			// QCRs, universals and nominals of each culprit are dropped from the resulting
			// disjunction right after its disjuncts are added.
			superclass.removeAll(ax.getSuperClass().getQCRs());
			superclass.removeAll(ax.getSuperClass().getUniversals());
			superclass.removeAll(ax.getSuperClass().getNominals());
			
		}
		
		return new NormalizedAxiom(new Conjunction(subclass), new Disjunction(superclass));
	}
	
	/**
	 * With no local clash sets, the recursion resolves the global culprits alone, once.
	 */
	private void bottomResolve(ArrayList<ArrayList<NormalizedAxiom>> locals ,ArrayList<NormalizedAxiom> globalCC) {
		bottomFindPairs(new ArrayList<NormalizedAxiom>(), locals, globalCC, 0);			
		
	}
	
	// Combines one axiom from each local clash set with all global ones and resolves them.
	private void bottomFindPairs(ArrayList<NormalizedAxiom> finalSet ,ArrayList<ArrayList<NormalizedAxiom>> locals, ArrayList<NormalizedAxiom> globalCC, int j){
		// The result is computed twice, once for the log and once for the label.
		if(locals.size()==j){			
			ArrayList<NormalizedAxiom> completeSet= new ArrayList<NormalizedAxiom>(finalSet);
			completeSet.addAll(globalCC);
			node.logger.info("Add to Label from Bottom : " + bottomResolveOne(completeSet, node));
			node.addToLabel(bottomResolveOne(completeSet, node));
			
		}else{
			for(int k=0;k<locals.get(j).size();k++){
				finalSet.add(locals.get(j).get(k));
				bottomFindPairs(finalSet, locals,globalCC,j+1);
				finalSet.remove(finalSet.size()-1);
			}
		}
		
	}


	/**
	 * Tests, for each known related nominal in a partition, whether it together with another
	 * positive member is strictly unsatisfiable. When it is, that member is added to the nominal's
	 * node.
	 */
	public void strictRule(ArrayList<PartitionElement> solution) {
		node.logger.info(" **************** Strict Rule *****************");

		for (PartitionElement partition : solution) {
			if (partition.containsNominal()) {
				Set<DecompositionMember> members = new HashSet<>(partition.getPositiveSet());
				ArrayList<Nominal> nominals = new ArrayList<Nominal>(partition.getNominals());
					
				for (Nominal nominal : nominals) {
					// Removals accumulate across the loop, so a pair of nominals is tested only
					// from the first of the two.
					members.remove(nominal);
					if (arithmetic.KnownRelatedNominal.contains(nominal)){
						for (DecompositionMember member : members) {
							if (member instanceof AtomicConcept || arithmetic.KnownRelatedNominal.contains(member)) {
								NormalizedAxiom test = new NormalizedAxiom(new Conjunction(nominal, (Atomic) member));
								//check if the strong one has been derived before
								if (!nodeList.get(nominal).strengtheningExistInLabel(test)) {
									// Skipped when the label already holds a stronger form of the
									// test, or when the ontology already states nominal ⊑ member.
									if (ontology.getAxiomRelatedTo(nominal) == null
											|| !ontology.getAxiomRelatedTo(nominal)
													.contains(new NormalizedAxiom(nominal, (Atomic) member))) {
										
										if (arithmetic.strictUnsatisfiable(test)) {
											nodeList.get(nominal).addToLabel(new NormalizedAxiom((Atomic) member));
										}
									}
								}
							}
						}
					}

				}
			}
		}
	}

	/**
	 * First, atomic disjuncts of a known single-disjunct axiom are pushed to every nominal already
	 * in the label. Then label facts are copied to nominals that the axiom newly introduces.
	 */
	public void nominalRule(NormalizedAxiom axiom) {

		for (Nominal nominal : node.getNominalsInLabel()) {
			for (Concept concept : axiom.getSuperClass().asDisjunctSet()) {
				if (concept instanceof AtomicConcept
						&& label.asMap().get(nominal).contains(new NormalizedAxiom(nominal))) {
					if (axiom.isKnown(node.getCore()) && (axiom.getSuperClass().asDisjunctSet().size() == 1))
						node.getNominalNode(nominal).addToLabel(new NormalizedAxiom((Atomic) concept));
				}
			}
		}
		// Computed before addAll, since afterwards every nominal of the axiom would already be
		// present.
		HashSet<Nominal> newNominals = new HashSet<>(axiom.getSuperClass().getNominals());
		newNominals.removeAll(node.getNominalsInLabel());
		if (node.getNominalsInLabel().addAll(axiom.getSuperClass().getNominals())) {
			for(Nominal nominal:newNominals){
			// owl:Nothing is never copied to a nominal's node, and neither is the nominal's own
			// key.
			Set<Atomic> atomics = new HashSet<>(label.keySet());
			atomics.remove(ontology.getOWLNothing());
				for (Atomic atomic : atomics) {
					if (!atomic.equals(nominal)) {
						if (label.asMap().get(atomic).contains(new NormalizedAxiom(atomic))) {
							// Only applies when the axiom names exactly one nominal and is known
							// for this node's core.
							if (axiom.getSuperClass().getNominals().size() == 1 && axiom.isKnown(node.getCore()))
								node.getNominalNode(nominal).addToLabel(new NormalizedAxiom(atomic));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns a new set of the elements of larger that are not in smaller; neither input is
	 * changed.
	 */
	public Set<Atomic> difference(Set<Atomic> larger, Set<Nominal> smaller){
		return larger.stream()
	        .filter(n -> !smaller.contains(n))
	        .collect(Collectors.toSet());
	}

	/**
	 * Removes from the node every label axiom that findWeakeningsInLabel reports for the new
	 * axiom.
	 */
	public void cleanRule(NormalizedAxiom axiom) {
		Set<NormalizedAxiom> weakenings = findWeakeningsInLabel (axiom);
		for (NormalizedAxiom weakAxiom : weakenings) {
			node.removeFromLabel(weakAxiom);
		}
	}
	
	/**
	 * Intersects mappedLabel entries over subclass conjuncts with label entries over superclass
	 * disjuncts. For subclass {A,B} and superclass {C}, the result is mapped[A] ∩ mapped[B] ∩
	 * label[C].
	 */
	public Set<NormalizedAxiom> findWeakeningsInLabel (NormalizedAxiom newAxiom){
		Set<Atomic> subclassSet= newAxiom.getSubClass().asConjunctSet();
		Set<Concept> superclassSet = newAxiom.getSuperClass().asDisjunctSet();
		HashSet<NormalizedAxiom> weakening = null;

		// Any conjunct or disjunct with no entry, or any non-atomic disjunct, makes the result
		// empty.
		for (Atomic conj : subclassSet) {
			if (mappedLabel.asMap().get(conj) == null)
				return new HashSet<>();
			// The first entry is copied into a new HashSet, so retainAll narrows the copy and
			// never the multimap.
			if (weakening == null) {
				weakening = new HashSet<>(mappedLabel.asMap().get(conj));
				node.logger.info("Null " + weakening);
				continue;
			}
			weakening.retainAll(mappedLabel.asMap().get(conj));
		}
		for (Concept dis : superclassSet) {
			if (!(dis instanceof Atomic) || label.asMap().get(dis) == null)
				return new HashSet<>();
			if (weakening == null) {
				weakening = new HashSet<>(label.asMap().get(dis));
				continue;
			}
			weakening.retainAll(label.asMap().get(dis));
		}
		// Reached with null only when both the subclass and superclass sets are empty.
		if(weakening == null)
			return new HashSet<>();
		
		return weakening;
	}
	
	
	
}
