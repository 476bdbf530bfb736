/*
 * Holds the label of normalized axioms for one atomic core and runs the reasoning rules on it.
 * Adding an axiom is skipped if a stronger one is already present. Otherwise the axiom is cleaned,
 * fed to the arithmetic's QCR lists, queued in activeLabel, indexed and passed to the nominal
 * rule. A known subsumption is also pushed to every node with an edge into this one. Each time a
 * node is processed, the subsumption rule runs and then the arithmetic solves. A feasible result
 * triggers the strict and sigma rules, an infeasible one the bottom rule. All nodes share nodeList
 * and the activeNodes work queue, and the RuleEngine receives this node's own collections.
 */
package graph;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import cplex.Arithmetic;
import cplex.PartitionElement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import main.MyFormatter;
import main.Ontology;
import main.Precondition;
import main.RuleEngine;

import owl.Atomic;
import owl.Concept;
import owl.Nominal;
import owl.NormalizedAxiom;

public class Node{

	private Atomic core;
	private Ontology ontology;
	/**
	 * Shared map from core to node for the whole graph; each constructor puts its own node in it.
	 */
	protected HashMap<Atomic, Node> nodeList;
	/**
	 * Shared work queue of nodes waiting to be processed.
	 */
	private Deque<Node> activeNodes;
	private HashMap<Node, Edge> outgoingEdges;
	private HashMap<Node, Edge> incomingEdges;
	/**
	 * Keyed by each atomic disjunct of the superclass; non-atomic disjuncts and a Nothing
	 * superclass go under OWLNothing.
	 */
	protected Multimap<Atomic, NormalizedAxiom> label;
	/**
	 * Keyed by each subclass conjunct, with OWLThing added when the subclass is Thing.
	 */
	protected Multimap<Atomic, NormalizedAxiom> mappedLabel;
	/**
	 * Holds the known subsumption clauses already sent to predecessor nodes, so each is sent only
	 * once.
	 */
	private HashSet<NormalizedAxiom> knownAtomicClauses;
	private HashSet<Nominal> nominalsInLabel; 
	private Precondition conditionedOntologyAxioms;	
	private HashSet<NormalizedAxiom> emptyConditionList;
	private ArrayDeque<NormalizedAxiom> activeLabel;
	private Arithmetic arithmetic;
	/**
	 * True during process, so that addActiveNode does not requeue this node while its rules run.
	 */
	private boolean processing = false;
	private RuleEngine ruleEngine;
	private FileHandler fileTxt  = null;
	public Logger logger = null;
	
	/**
	 * Order matters here: the collections exist before the RuleEngine that receives them, and
	 * initialize runs before the first addToLabel. The node also queues itself and enters nodeList
	 * before any rule fires.
	 */
	public Node(Atomic core, Ontology ontology, HashMap<Atomic, Node> nodeList, 
			 Deque<Node> activeNodes){
		try{
			// Each core logs to its own text file named after the core, without the parent
			// handlers.
			logger  = Logger.getLogger(Node.class.getName()+ " " + core.toString());
			logger.setUseParentHandlers(false);
			fileTxt = new FileHandler("C:\\Users\\alice\\Dropbox\\Research\\LogFiles\\" + core.toString() + ".txt");		
			MyFormatter formatter = new MyFormatter();
			fileTxt.setFormatter(formatter);
			logger.addHandler(fileTxt);
		}catch(Exception e){
		}
		
		this.core = core;
		this.ontology = ontology;
		this.nodeList = nodeList;
		this.activeNodes = activeNodes;	
		label = ArrayListMultimap.create();
		mappedLabel = ArrayListMultimap.create();
		conditionedOntologyAxioms = new Precondition();
		emptyConditionList = new HashSet<NormalizedAxiom>();
		activeLabel = new ArrayDeque<NormalizedAxiom>();
		knownAtomicClauses = new HashSet<NormalizedAxiom>();
		arithmetic = new Arithmetic(ontology, nodeList, this); 
		nominalsInLabel = new HashSet<Nominal>();
		
		
		NormalizedAxiom initial	= new NormalizedAxiom(core);
		this.addActiveNode(this);
		this.nodeList.put(core, this);
		
		outgoingEdges = new HashMap<Node, Edge>();
		incomingEdges = new HashMap<Node, Edge>();
		
		ruleEngine = new RuleEngine(this, arithmetic, ontology, nodeList, activeNodes, outgoingEdges, activeLabel, 
									conditionedOntologyAxioms, emptyConditionList, label, mappedLabel);
		initialize();

		addToLabel(initial);
		
		// Every axiom tied to OWLThing is queued in activeLabel, but only those whose superclass
		// has QCRs or universals are put into the label at once.
		if(ontology.getAxiomRelatedTo(ontology.getOWLThing()) != null){
			activeLabel.addAll(ontology.getAxiomRelatedTo(ontology.getOWLThing()));			
			for (NormalizedAxiom ax : ontology.getAxiomRelatedTo(ontology.getOWLThing())) {
				if(ax.getSuperClass().getQCRs().size() > 0 || ax.getSuperClass().getUniversals().size() > 0){
					logger.info("add to label");
					addToLabel(ax);
				}
			}
		}	
	}
					
	// a subclass creates its own sets here, before the label rules of the constructor reach this node
	protected void initialize(){
	}

	// the node of a nominal, created as the sigma rule creates it when it does not exist yet
	public NominalNode getNominalNode(Atomic nominal){
		// A new node puts itself into nodeList under its core, as this constructor does at the
		// end, so the lookup below finds it.
		if(!nodeList.containsKey(nominal))
			new NominalNode(nominal, ontology, nodeList, activeNodes);
		return (NominalNode) nodeList.get(nominal);
	}

	public void addIncomingEdge(Node origin, Edge edge){
		incomingEdges.put(origin, edge);
	}
	
	public void addOutgoingEdge(Node destination, Edge edge){
		outgoingEdges.put(destination, edge);
	}
	
	/**
	 * Reverses addToLabel: a known subsumption is withdrawn from predecessors, QCRs and index
	 * entries are removed, and the superclass nominals leave nominalsInLabel. Always returns true.
	 */
	public boolean removeFromLabel(NormalizedAxiom axiom){
		
		if(axiom.isSubsumption() && axiom.isKnown(core))
		{
			if(knownAtomicClauses.remove(axiom.getFromLabel(core))){
				
				for(Node n : incomingEdges.keySet()){
					n.removeSubsumption(axiom.getFromLabel(core));
				}
			}
		}
		 
		arithmetic.removeQCRs(axiom);
		removeAxiomFromIndexedLabels(axiom);
		nominalsInLabel.removeAll(axiom.getSuperClass().getNominals());
		
		return true;
	}
	
	/**
	 * Returns false and changes nothing when a stronger axiom is already indexed.
	 */
	public boolean addToLabel(NormalizedAxiom axiom){
		if(strengtheningExistInLabel(axiom))
			return false;
		
		logger.info("add "+axiom+" to (" + core  + ")");
		
		ruleEngine.cleanRule(axiom);		
		
		arithmetic.updateQCRLists(axiom);
		
		if(!activeLabel.contains(axiom))
			activeLabel.add(axiom);
	
		if(axiom.isSubsumption() && axiom.isKnown(core)){
			// Predecessors are told only when the clause is new here, and a predecessor whose
			// arithmetic changed is queued.
			if(knownAtomicClauses.add(axiom.getFromLabel(core))){
				for(Node n : incomingEdges.keySet()){
					if(n.addSubsumption(axiom.getFromLabel(core)))
						addActiveNode(n);
				}
			}
		}
			
		addAxiomToIndexedLabels(axiom);
		addActiveNode(this);
		
		ruleEngine.nominalRule(axiom);			
	
		return true;
	}

	private void addAxiomToIndexedLabels(NormalizedAxiom axiom) {
		// An empty superclass and every non-atomic disjunct are filed under OWLNothing, which is
		// where strengtheningExistInLabel looks for them.
		if(axiom.getSuperClass().isNothing())
			label.put(ontology.getOWLNothing(), axiom);
		for(Concept dis : axiom.getSuperClass().asDisjunctSet()){
			if(dis instanceof Atomic){
				label.put((Atomic) dis, axiom);
			}
			else
				label.put(ontology.getOWLNothing(), axiom);
		}
		
		if(axiom.getSubClass().isThing())
			mappedLabel.put(ontology.getOWLThing(), axiom);
		// ArrayListMultimap keeps duplicates, so adding an axiom twice gives two entries and each
		// removal drops only one.
		for(Atomic conj : axiom.getSubClass().asConjunctSet()){
			mappedLabel.put(conj, axiom);
		}		
	}

	private void removeAxiomFromIndexedLabels(NormalizedAxiom axiom) {
		if(axiom.getSuperClass().isNothing())
			label.remove(ontology.getOWLNothing(), axiom);
		for(Concept dis : axiom.getSuperClass().asDisjunctSet()){
			if(dis instanceof Atomic){
				label.remove((Atomic) dis, axiom);
			}
			else
				label.remove(ontology.getOWLNothing(), axiom);
		}
		
		if(axiom.getSubClass().isThing())
			mappedLabel.remove(ontology.getOWLThing(), axiom);
		for(Atomic conj : axiom.getSubClass().asConjunctSet()){
			mappedLabel.remove(conj, axiom);
		}	
	}
	
	public void process(){
		
		processing = true;
		
		System.out.println("Processing: " + core);
		logger.info("Processing: " + core);
		ruleEngine.subsumptionRule();
		
		arithmetic.updateSubsumptionList();
		// The solver runs only when the arithmetic state changed since its last solve.
		if(arithmetic.modified()){
			ArrayList<PartitionElement> solution = new ArrayList<PartitionElement>();
			ArrayList<ArrayList<NormalizedAxiom>> localCC = new ArrayList<ArrayList<NormalizedAxiom>>();
			ArrayList<NormalizedAxiom> globalCC = new ArrayList<NormalizedAxiom>();
			// Fills solution when feasible, otherwise fills the local and global conflict lists
			// that the bottom rule consumes.
			boolean feasible = arithmetic.determine(solution, localCC, globalCC);
			
			if(feasible){
				ruleEngine.strictRule(solution);	
				ruleEngine.sigmaRule(solution);
			}
			else
				ruleEngine.bottomRule(localCC, globalCC);
		}
		processing = false;	
		// Runs after processing is reset, since addActiveNode refuses a node that is still
		// processing.
		if(!activeLabel.isEmpty() || arithmetic.modified())
			addActiveNode(this);
	}	
	
	// -------------------- Strengthening -------------------- \\
	
	public boolean strengtheningExistInLabel(NormalizedAxiom newAxiom){
		Collection<NormalizedAxiom> list;
		// With no disjuncts, the new axiom is compared only with axioms filed under OWLNothing.
		// Otherwise only the buckets of its atomic disjuncts are searched, so superclass A ⊔ ∃r.B
		// checks bucket A alone.
		if(newAxiom.getSuperClass().asDisjunctSet().isEmpty()){
			list = label.asMap().get(ontology.getOWLNothing());		
			if(list == null)
				return false;
			for(NormalizedAxiom ax : list)
				if(ax.isStronger(newAxiom))
					return true;
			return false;
		}
		
		for(Concept con: newAxiom.getSuperClass().asDisjunctSet()){
			if(con instanceof Atomic){
				list = label.asMap().get(con);		
				if(list == null)
					continue;
				for(NormalizedAxiom ax : list)
					if(ax.isStronger(newAxiom))
						return true;
			}
		}
		return false;
	}
	
	public void print(){		
		System.out.println("______________________________");
		System.out.println("Core: " + core);
		// The set collapses repeats, since one axiom is indexed under several keys.
		Set<NormalizedAxiom> set= new HashSet<NormalizedAxiom>(label.values());
		set.forEach(v -> System.out.println(v));
		System.out.println("Related Nominals: " + arithmetic.relatedNominals);
	}
	
	public Atomic getCore() {
		return core;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<NormalizedAxiom> getKnownAtomicClauses() {
		return knownAtomicClauses;
	}

	protected void addActiveNode(Node node){
		// The contains check keeps each node in the queue at most once.
		if(!activeNodes.contains(node) && !node.processing)
			activeNodes.addLast(node);		
	}
	
	protected boolean addSubsumption(NormalizedAxiom axiom){
		return arithmetic.addSubsumption(axiom);
	}
	
	protected boolean removeSubsumption(NormalizedAxiom axiom){
		return arithmetic.removeSubsumption(axiom);
	}
	
	protected boolean addPossibleMerge(NormalizedAxiom axiom, Atomic core){
		return arithmetic.addPossibleMerge(axiom, core);
	}
	
	protected boolean removePossibleMerge(NormalizedAxiom axiom, Atomic core){
		return arithmetic.removePossibleMerge(axiom, core);
	}

	public HashSet<Nominal> getNominalsInLabel() {
		return nominalsInLabel;
	}
	
	
	
}
