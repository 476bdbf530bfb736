/*
 * Builds and solves, with the CPLEX Concert API and column generation, an integer program that
 * decides whether the cardinality restrictions, related nominals, subsumptions, universals and
 * possible merges collected for a node can be met together. A restricted master LP has one row per
 * single restriction, one row per disjunct plus a sum row per disjunction, and one equality row
 * per related nominal. It starts feasible through slack variables h, each penalised by M, and
 * gains one column per partition element found by a binary pricing problem over the decomposition
 * members. solve alternates master LP, duals, pricing and a new column until no column has
 * negative reduced cost, then makes the variables integer and solves again. addPossibleMerges runs
 * after each new column, and infeasibilityAnalysis maps a conflict back to source axioms before
 * both models are ended.
 */
package cplex;

import com.google.common.collect.Multimap;

import graph.Core_Axiom;
import graph.Node;

import ilog.concert.IloColumn;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjective;
import ilog.concert.IloRange;
import ilog.cplex.IloCplex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import main.DisjunctQCR;

import owl.AtLeast;
import owl.Atomic;
import owl.AtomicConcept;
import owl.Concept;
import owl.Existential;
import owl.Nominal;
import owl.NormalizedAxiom;
import owl.QCR;
import owl.Universal;

/**
 * Solution Finder
 */

public class Solver {

	/**
	 * Tolerance for the pricing objective and the final slack sum: a column counts as improving
	 * only when its reduced cost is at most -EPSILON.
	 */
	private static final double EPSILON = 1e-6;
	/**
	 * Big-M used both as the objective cost of each slack variable h and as the relaxation weight
	 * of a disjunct's binary switch in disjunction rows.
	 */
	private static final int M = 1000;
	/**
	 * Restrictions in a fixed order. The master loop and the pricing loop both walk this list, so
	 * row k of the master and variable d_k of pricing refer to the same restriction.
	 */
	private ArrayList<DisjunctQCR> qcrs;
	private ArrayList<DecompositionMember> decomSet;
	private ArrayList<NormalizedAxiom> subsumptions;
	private ArrayList<Core_Axiom> merges;
	private ArrayList<Universal> universals;
	private ArrayList<Nominal> relatedNominals;
	/**
	 * Maps each decomposition member to its index in the pricing array b and in the value array
	 * bVal. It is filled at the start of solve.
	 */
	private HashMap<DecompositionMember, Integer> decomNumber;

	private Multimap<DisjunctQCR, NormalizedAxiom> existingQCRs;
	private Multimap<Universal, NormalizedAxiom> knownUniversals;
	private Node node;

	/**
	 * Number of base master rows: QCR rows plus one row per related nominal. Merge rows added
	 * later come after these.
	 */
	private int inequalityNum;
	/**
	 * Number of rows taken by QCRs. Rows from qcrsNum to inequalityNum - 1 belong to related
	 * nominals.
	 */
	private int qcrsNum;

	/**
	 * The constructor of Solver
	 * 
	 * @param existingQCRs
	 *            the current qualified cardinality restrictions together with
	 *            the axioms they come from
	 * @param decompositionSet
	 *            the set of final decompositions, i.e. the decomposition set
	 * 
	 */
	public Solver(Multimap<DisjunctQCR, NormalizedAxiom> existingQCRs, ArrayList<DecompositionMember> decompositionSet,
			ArrayList<NormalizedAxiom> subsumptions, Multimap<Universal, NormalizedAxiom> knownUniversals,
			ArrayList<Nominal> relatedNominals, ArrayList<Core_Axiom> merges, Node node) {

		qcrs = new ArrayList<DisjunctQCR>();
		qcrs.addAll(existingQCRs.keySet());

		// A single restriction takes one row, and a disjunction of k restrictions takes k rows
		// plus one sum row. For example, one single QCR and one disjunction of 2 give qcrNum = 1 +
		// 3 = 4.
		int qcrNum = 0;
		for (DisjunctQCR qcrsOfAxiom : existingQCRs.keySet()) {
			qcrNum += qcrsOfAxiom.size();
			if (qcrsOfAxiom.size() > 1) {
				qcrNum++;
			}
		}

		universals = new ArrayList<Universal>();
		universals.addAll(knownUniversals.keySet());

		this.existingQCRs = existingQCRs;
		this.knownUniversals = knownUniversals;
		this.decomSet = decompositionSet;
		this.subsumptions = subsumptions;
		this.merges = merges;
		this.relatedNominals = relatedNominals;

		this.inequalityNum = qcrNum + relatedNominals.size();
		this.qcrsNum = qcrNum;

		this.node = node;

		decomNumber = new HashMap<DecompositionMember, Integer>();
	}

	/**
	 * Solver.solve solve the previously defined models. In each iteration, it
	 * first solves the restricted master problem and gets {duals values}. Then
	 * it passes {duals values} to the pricing problem to obtain the new
	 * decomposition.
	 * 
	 */

	public boolean solve(ArrayList<PartitionElement> solution, ArrayList<ArrayList<NormalizedAxiom>> localCC,
			ArrayList<NormalizedAxiom> globalCC, boolean infeasibilityCheck) {
		node.logger.info("qcrsNum: " + qcrsNum);
		node.logger.info("Known Universal:" + knownUniversals);
		node.logger.info("Decomposition Set: " + decomSet);
		node.logger.info("Subsumptions: " + subsumptions);
		node.logger.info("Possble Merges: " + merges);
		node.logger.info("Related Nominals " + relatedNominals);
		for (int i = 0; i < qcrs.size(); i++) {
			node.logger.info("QCRs: " + qcrs.get(i));
		}
		node.logger.info("Universals : " + universals);

		// Numbers the members in decomSet order, so b[k] and bVal[k] both stand for the k-th
		// member.
		int num = 0;
		for (DecompositionMember member : decomSet) {
			decomNumber.put(member, num);
			num++;
		}

		int i = 0, j = 0, m = 0, hIdx = 0, dIndex = 0, nomIdx = 0, rowIdx;
		IloCplex masterProb = null, partitionProb = null;

		try {

			// Define and Solve the Restricted Master Problem:

			masterProb = new IloCplex();
			// Suppresses CPLEX's solver log output for this model.
			masterProb.setOut(null);
			IloObjective objective = masterProb.addMinimize();
			Vector<IloRange> constraints = new Vector<IloRange>();
			HashMap<IloRange, ConsSource> constraintsSource = new HashMap<IloRange, ConsSource>();
			IloNumExpr expressions[] = new IloNumExpr[inequalityNum];
			Vector<IloNumVar[]> orVars = new Vector<IloNumVar[]>();
			IloNumVar[] binaryOrs = null;

			ArrayList<QCR> processingQCRs;

			// contains the constraints from qcrs

			for (j = 0; j < qcrs.size(); j++) {
				// the cardinality restriction on the left side of the
				// disjunction

				processingQCRs = qcrs.get(j).getList();

				// There is only one Qualified Cardinality Restriction which
				// should be satisfied.

				if (processingQCRs.size() == 1) {

					if (processingQCRs.get(0) instanceof AtLeast || processingQCRs.get(0) instanceof Existential) {
						// The row starts with no terms. Its slack h and each later partition
						// column fill it in through IloColumn, so it reads as the sum of d_k times
						// sigma plus h, at least the cardinality.
						constraints.add(masterProb.addGe(masterProb.linearNumExpr(), processingQCRs.get(0).getCardinality()));
						constraintsSource.put(constraints.lastElement(), qcrs.get(j));
					} else {
						constraints.add(masterProb.addLe(masterProb.linearNumExpr(), processingQCRs.get(0).getCardinality()));
						constraintsSource.put(constraints.lastElement(), qcrs.get(j));
					}

				} else {

					// Several Qualified Cardinality Restriction, one of which
					// should be satisfied.

					if (processingQCRs.size() >= 2) {
						// One switch per disjunct in [0,1]. A switch at 1 shifts its disjunct's
						// row by M, which effectively lifts that restriction.
						binaryOrs = masterProb.numVarArray(processingQCRs.size(), 0, 1);

						for (m = 0; m < processingQCRs.size(); m++) {
							if (processingQCRs.get(m) instanceof AtLeast || processingQCRs.get(m) instanceof Existential) {
								expressions[i] = masterProb.prod(M, binaryOrs[m]);
								constraints.add(masterProb.addGe(expressions[i], processingQCRs.get(m).getCardinality()));
								constraintsSource.put(constraints.lastElement(), qcrs.get(j));
							} else {
								expressions[i] = masterProb.prod(-M, binaryOrs[m]);
								constraints.add(masterProb.addLe(expressions[i], processingQCRs.get(m).getCardinality()));
								constraintsSource.put(constraints.lastElement(), qcrs.get(j));
							}
							i++; //this is only inside the loop
						}
						orVars.add(binaryOrs);
						// Sum of the switches at most k - 1. Once the switches are made integer,
						// at least one is 0, so at least one disjunct must hold without the M
						// shift. For example, with k = 2 at most one disjunct is relaxed.
						constraints.add(masterProb.addLe(masterProb.sum(binaryOrs), processingQCRs.size() - 1));
						constraintsSource.put(constraints.lastElement(), qcrs.get(j));
					}

				}
				
				i++;

			}

			// contains the constraints from related Nominals

			for (j = qcrsNum; j < inequalityNum; j++) {
				// A related nominal's row must equal 1, so the partition elements containing that
				// nominal must add up to exactly one individual.
				constraints.add(masterProb.addEq(masterProb.linearNumExpr(), 1));
				// A null source makes infeasibilityAnalysis skip this row when it reports
				// conflicting axioms.
				constraintsSource.put(constraints.lastElement(), null);
			}

			// definition of h: {h_i | i \in {1,...,qcrsNum}} U {h_0
			// corresponds to the nominal of form, a = b,...}

			Vector<IloNumVar> h = new Vector<IloNumVar>();
			Vector<IloNumVar> sigma = new Vector<IloNumVar>();

			for (hIdx = 0; hIdx < inequalityNum; hIdx++) {
				// Each h_k costs M and has coefficient 1 only in row k. This makes the first
				// master solvable with no partition columns: for example, a row requiring at least
				// 2 starts with h = 2 at cost 2M.
				h.add(masterProb.numVar(masterProb.column(objective, M).and(masterProb.column(constraints.get(hIdx), 1)), 0, Double.MAX_VALUE,
						"h" + (hIdx + 1)));
			}

			// Uses primal simplex at the root for the master LP.
			masterProb.setParam(IloCplex.Param.RootAlgorithm, IloCplex.Algorithm.Primal);

			// Definition and Solve the Pricing problem

			partitionProb = new IloCplex();
			partitionProb.setOut(null);
			IloObjective reducedCost = partitionProb.addMinimize();

			Vector<IloNumVar> d = new Vector<IloNumVar>();
			// Definition of binary variables in the pricing problem

			IloNumVar[] b = partitionProb.numVarArray(decomSet.size(), 0, 1, IloNumVarType.Int);

			// every element is an instance of owl:Thing
			for (DecompositionMember member : decomSet) {
				// Forces owl:Thing into every generated element.
				if (member instanceof AtomicConcept && ((AtomicConcept) member).isOWLThing()) {
					partitionProb.addEq(b[decomNumber.get(member)], 1);
				}
			}

			// Definition of the d variables based on b: d is 1 exactly when
			// both the role and the qualifier of the restriction are selected

			// contains the constraints from qcrs

			for (j = 0; j < qcrs.size(); j++) {

				processingQCRs = qcrs.get(j).getList();

				if (processingQCRs.size() == 1) {
					// Linearises d = b_qualifier AND b_role. The two upper bounds keep d at 0
					// unless both are chosen, and b_q + b_r - 1 <= d pushes it to 1 when both are
					// 1.
					d.add(partitionProb.numVar(0, 1, IloNumVarType.Int, "d" + (dIndex + 1)));

					partitionProb.addLe(d.get(dIndex), b[decomNumber.get(processingQCRs.get(0).getQualifier())]);
					partitionProb.addLe(d.get(dIndex), b[decomNumber.get(processingQCRs.get(0).getRole())]);
					partitionProb.addLe(
							partitionProb.sum(-1,
									partitionProb.sum(b[decomNumber.get(processingQCRs.get(0).getQualifier())],
											b[decomNumber.get(processingQCRs.get(0).getRole())])),
							d.get(dIndex));

				} else {

					if (processingQCRs.size() >= 2) {

						for (m = 0; m < processingQCRs.size(); m++) {
							d.add(partitionProb.numVar(0, 1, IloNumVarType.Int, "d" + (dIndex + 1)));

							partitionProb.addLe(d.get(dIndex), b[decomNumber.get(processingQCRs.get(m).getQualifier())]);
							partitionProb.addLe(d.get(dIndex), b[decomNumber.get(processingQCRs.get(m).getRole())]);
							partitionProb.addLe(
									partitionProb.sum(-1,
											partitionProb.sum(b[decomNumber.get(processingQCRs.get(m).getQualifier())],
													b[decomNumber.get(processingQCRs.get(m).getRole())])),
									d.get(dIndex));
							dIndex++;
						}
						// Extra d for the disjunction's sum row. It has no linking constraint and
						// exists so that d stays index-aligned with the master rows.
						d.add(partitionProb.numVar(0, 1, IloNumVarType.Int, "d" + (dIndex + 1)));
					}

				}

				dIndex++;
			}

			// contains the constraints from related Nominals

			for (rowIdx = qcrsNum, nomIdx = 0; rowIdx < inequalityNum; rowIdx++, nomIdx++) {
				// d.get(rowIdx) works because the QCR loop leaves exactly qcrsNum entries in d.
				// Each nominal's d equals whether that nominal is chosen.
				d.add(partitionProb.numVar(0, 1, IloNumVarType.Int));
				partitionProb.addEq(d.get(rowIdx), b[decomNumber.get(relatedNominals.get(nomIdx))]);
			}

			// Considering subsumption in each iteration

			// Subclasses
			for (NormalizedAxiom eachSubs : subsumptions) {
				IloLinearNumExpr exprDisjoints = partitionProb.linearNumExpr();

				for (Atomic atom : eachSubs.getSubClass().asConjunctSet()) {
					exprDisjoints.addTerm(1, b[decomNumber.get(atom)]);
				}

				// Superclasses
				for (Concept atom : eachSubs.getSuperClass().asDisjunctSet()) {
					exprDisjoints.addTerm(-1, b[decomNumber.get(atom)]);
				}

				// Sum of the subclass conjuncts minus the superclass disjuncts is at most |sub| -
				// 1. For A⊓B ⊑ C⊔D, choosing A and B gives 2 - (bC + bD) <= 1, which forces C or
				// D.
				partitionProb.addLe(exprDisjoints, eachSubs.getSubClass().size() - 1);
			}

			// Considering universals
			for (Universal eachUniversal : universals) {
				// Choosing the role of a universal forces its qualifier into the same element.
				partitionProb.addLe(b[decomNumber.get(eachUniversal.getRole())],
						b[decomNumber.get(eachUniversal.getQualifier())]);
			}

			double[] newCol = new double[inequalityNum];

			double relaxed_opt = 100000000;

			while (true) {
				// Solves the master as an LP at this point. If it fails, the method returns false;
				// the finally block still ends both models.
				if (!masterProb.solve()) {
					node.logger.info("No feasible solution for master Problem!");
					return false;
				}

				relaxed_opt = masterProb.getObjValue();

				double sumh = 0;
				for (int idx = 0; idx < h.size(); idx++) {
					sumh += masterProb.getValue(h.get(idx));
				}
				// Stops early once the objective is below M and no slack h is used. This is an
				// exact zero test; the later checks use EPSILON.
				if (masterProb.getObjValue() < M && sumh == 0) {
					node.logger.info("Feasible Restricted Master Problem!");
					if (binaryOrs != null) {
						for (double val : masterProb.getValues(binaryOrs)) {
							node.logger.info("binary = " + val);
						}
					}
					node.logger.info("sumh =  " + sumh);
					break;
				}

				IloRange[] conArray = new IloRange[constraints.size()];
				constraints.toArray(conArray);
				// Duals come in row order, including merge rows added by addPossibleMerges. This
				// order lines up with d because every merge adds one row and one d.
				double[] duals = masterProb.getDuals(conArray);

				IloLinearNumExpr alpha = partitionProb.linearNumExpr();

				// alpha counts the chosen members, which is also the objective cost a new column
				// gets.
				for (int bIdx = 0; bIdx < b.length; bIdx++) {
					alpha.addTerm(1, b[bIdx]);
				}

				IloNumVar dVars[] = new IloNumVar[d.size()];
				d.toArray(dVars);
				// Reduced cost = |chosen members| − Σ dual_k·d_k. scalProd needs d.size() to equal
				// constraints.size(), which the alignment above keeps.
				reducedCost.setExpr(partitionProb.diff(alpha, partitionProb.scalProd(dVars, duals)));

				// Accepts the pricing result only if its reduced cost is at most -EPSILON;
				// otherwise no column improves the master.
				if (partitionProb.solve() && !(partitionProb.getObjValue() > -EPSILON)) {

					IloNumVar dVarsForValues[] = new IloNumVar[d.size()];
					d.toArray(dVarsForValues);

					newCol = partitionProb.getValues(dVarsForValues);

					double[] bVal = partitionProb.getValues(b);

					int supercol = 0;
					for (int bIdx = 0; bIdx < bVal.length; bIdx++) {
						// Rounds the binary values before summing, so solver values such as
						// 0.9999999 still count as one member.
						supercol += Math.round(bVal[bIdx]);

					}

					IloColumn column = masterProb.column(objective, supercol);

					// The new column gets coefficients only in the base rows. Merge rows reach the
					// new variable directly through addPossibleMerges.
					for (int idx = 0; idx < inequalityNum; idx++) {
						column = column.and(masterProb.column(constraints.get(idx), newCol[idx]));
					}

					PartitionElement p = new PartitionElement(bVal, decomSet);

					IloNumVar newlyAdded = masterProb.numVar(column, 0, Double.MAX_VALUE,
							p.getPositiveSet().toString());
					sigma.add(newlyAdded);

					// Adding the restrictions caused by possible merges for
					// the new partition element.

					this.addPossibleMerges(b, d, constraints, constraintsSource, masterProb, partitionProb,
							newlyAdded, bVal, p);

					solution.add(p);

				} else {

					// No improving column is left, so the master LP is optimal over the columns
					// generated so far.
					break;
				}

			}

			double sumh = 0;
			for (int idx = 0; idx < h.size(); idx++) {
				sumh += masterProb.getValue(h.get(idx));
			}

			// Moves to the integer phase only if the relaxation is below M and uses at most
			// EPSILON of slack.
			if (relaxed_opt < M && sumh <= EPSILON) {

				for (int idx = 0; idx < sigma.size(); idx++) {
					// Makes every sigma, every h and every disjunction switch integer, then solves
					// the same master again as an integer program.
					masterProb.add(masterProb.conversion(sigma.elementAt(idx), IloNumVarType.Int));
				}

				for (int idx = 0; idx < h.size(); idx++) {
					masterProb.add(masterProb.conversion(h.elementAt(idx), IloNumVarType.Int));
				}

				for (IloNumVar[] ors : orVars) {
					for (int idx = 0; idx < ors.length; idx++) {
						masterProb.add(masterProb.conversion(ors[idx], IloNumVarType.Int));
					}
				}

				if (masterProb.solve()) {

					sumh = 0;
					for (int idx = 0; idx < h.size(); idx++) {
						sumh += masterProb.getValue(h.get(idx));
					}

					if (masterProb.getObjValue() < M && sumh <= EPSILON) {
						node.logger.info("Feasible Restricted Master Problem!");
						for (int idx = 0; idx < sigma.size(); idx++) {
							// The idx-th sigma was created together with the idx-th
							// PartitionElement appended to solution, so indices match when
							// solution was passed in empty.
							solution.get(idx).setSigma(masterProb.getValue(sigma.get(idx)));
						}
						node.logger.info("________________________________");
						for (PartitionElement partition : solution) {
							node.logger.info(partition.toString());
						}
						return true;
					} else {
						node.logger.info("No feasible integer solution");
					}

				} else {
					node.logger.info("No feasible integer solution");
				}
			}

			node.logger.info("No feasible solution");
			if (infeasibilityCheck) {
				// Runs before the finally block ends masterProb, while the model still exists.
				infeasibilityAnalysis(masterProb, constraints, localCC, globalCC, constraintsSource, h);
			}
			return false;

		} catch (IloException exc) {
			// Wraps every Concert failure in an unchecked exception; the finally block still runs.
			throw new IllegalStateException(exc);
		} finally {
			// end releases the native resources of each model, including on early returns.
			if (masterProb != null)
				masterProb.end();
			if (partitionProb != null)
				partitionProb.end();
		}

	}

	/**
	 * Refines the conflict of the infeasible restricted master problem and
	 * collects the axioms responsible for it into localCC and globalCC.
	 * 
	 */

	public void infeasibilityAnalysis(IloCplex masterProb, Vector<IloRange> constraints,
			ArrayList<ArrayList<NormalizedAxiom>> localCC, ArrayList<NormalizedAxiom> globalCC,
			HashMap<IloRange, ConsSource> constraintsSource, Vector<IloNumVar> h)
					throws IloCplex.UnknownObjectException, IloException {

		for (int i = 0; i < h.size(); i++) {
			// Removes the slack variables. With them, every row could always be met, so there
			// would be no conflict to refine.
			masterProb.delete((IloCopyable) h.get(i));
		}

		// Gives every row equal preference in the conflict search.
		double[] prefs = new double[constraints.size()];
		for (int prefIdx = 0; prefIdx < constraints.size(); prefIdx++) {
			prefs[prefIdx] = 1;
		}

		IloRange[] conArray = new IloRange[constraints.size()];
		constraints.toArray(conArray);

		if (masterProb.refineConflict(conArray, prefs)) {
			IloCplex.ConflictStatus[] conflict = masterProb.getConflict(conArray);

			for (int conflictIdx = 0; conflictIdx < constraints.size(); conflictIdx++) {
				// Only rows proven to be in the conflict are reported; rows whose status is
				// anything other than Member are skipped.
				if (conflict[conflictIdx] == IloCplex.ConflictStatus.Member) {

					ConsSource source = constraintsSource.get(constraints.get(conflictIdx));

					if (source instanceof DisjunctQCR) {
						ArrayList<NormalizedAxiom> axioms = new ArrayList<NormalizedAxiom>();

						for (NormalizedAxiom ax : existingQCRs.asMap().get(((DisjunctQCR) source))) {
							// Keeps only axioms for which hasKnownQCRs is false, and adds them to
							// localCC as one group only if that group is not empty.
							if (!ax.hasKnownQCRs()) {
								axioms.add(ax);
							}
						}

						if (!axioms.isEmpty()) {
							localCC.add(axioms);
						}

					} else if (source instanceof NormalizedAxiom) {
						// Merge rows carry their merge axiom as source, so they go to globalCC;
						// nominal rows have a null source and match neither branch.
						globalCC.add(((NormalizedAxiom) source));
					}

				}
			}
		} else {
			node.logger.info("Conflict could not be refined");
		}

	}

	/**
	 * The function that adds the constraints caused by the possible merges of
	 * a core concept with nominals.
	 * 
	 */
	public void addPossibleMerges(IloNumVar[] b, Vector<IloNumVar> d, Vector<IloRange> constraints,
			HashMap<IloRange, ConsSource> constraintsSource, IloCplex masterProb, IloCplex partitionProb,
			IloNumVar newlyAdded, double[] bVal, PartitionElement p) throws IloException {

		for (Core_Axiom merge : merges) {
			for (Nominal nominal : merge.getAxiom().getSuperClass().getNominals()) {

				// The branch is taken only when the new element contains the core member but not
				// the nominal (1 > 0).
				if (bVal[decomNumber.get(merge.getCore())] > bVal[decomNumber.get(nominal)]) {

					IloNumVar last = partitionProb.numVar(0, 1, IloNumVarType.Int);
					d.add(last);

					// scalProd(bVal, b) counts how many of p's chosen members a later pricing
					// solution chooses again. If all of them are chosen, last must be 1. For
					// example, with 3 chosen: count <= last + 2.
					partitionProb.addLe(partitionProb.scalProd(bVal, b),
							partitionProb.sum(last, p.getPositiveSet().size() - 1));

					// The coefficient is bVal_core − bVal_nominal = 1 − 0, so the row reads
					// newlyAdded <= 0 and keeps this element's count at zero. Its dual enters the
					// reduced cost through last.
					constraints.add(masterProb.addLe(
							masterProb.sum(
									masterProb.prod(bVal[decomNumber.get(merge.getCore())], newlyAdded),
									masterProb.prod(-bVal[decomNumber.get(nominal)], newlyAdded)),
							0));
					constraintsSource.put(constraints.lastElement(), merge.getAxiom());
				}
			}

		}
	}

}
