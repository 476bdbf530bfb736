// Stand-in for IBM CPLEX's IloCplex (not available here): only what cplex.Solver calls. It keeps the model
// itself and hands it to OR-Tools afresh at each solve: GLOP when no variable is integer, SCIP when one is.
package ilog.cplex;

import com.google.ortools.Loader;
import com.google.ortools.linearsolver.MPConstraint;
import com.google.ortools.linearsolver.MPSolver;
import com.google.ortools.linearsolver.MPVariable;

import ilog.concert.IloColumn;
import ilog.concert.IloConversion;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjective;
import ilog.concert.IloRange;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class IloCplex {

	static {
		Loader.loadNativeLibraries();
	}

	/** a value this close to a whole number that is a bound (or of an integer variable) is reported as it */
	private static final double TOLERANCE = 1e-7;

	public static class Param {
		public static final String RootAlgorithm = "RootAlgorithm";
	}

	public static class Algorithm {
		public static final int Primal = 1;
	}

	public enum ConflictStatus {
		Member, Excluded
	}

	public static class UnknownObjectException extends IloException {

		private static final long serialVersionUID = 1L;

		public UnknownObjectException(String message) {
			super(message);
		}
	}

	private static class Expr implements IloLinearNumExpr {
		private final Map<IloNumVar, Double> terms = new LinkedHashMap<>();
		private double constant;

		@Override
		public void addTerm(double coef, IloNumVar var) {
			terms.merge(var, coef, Double::sum);
		}

		/** adds factor * expr */
		private Expr add(double factor, IloNumExpr expr) {
			if (expr instanceof IloNumVar) {
				addTerm(factor, (IloNumVar) expr);
			} else {
				((Expr) expr).terms.forEach((var, coef) -> addTerm(factor * coef, var));
				constant += factor * ((Expr) expr).constant;
			}
			return this;
		}
	}

	private static class Var implements IloNumVar, IloCopyable {
		private final double lb, ub;
		private IloNumVarType type;

		private Var(double lb, double ub, IloNumVarType type) {
			this.lb = lb;
			this.ub = ub;
			this.type = type;
		}
	}

	private static class Row implements IloRange {
		private final Expr expr;
		private final double lb, ub;

		private Row(Expr expr, double lb, double ub) {
			this.expr = expr;
			this.lb = lb;
			this.ub = ub;
		}
	}

	private static class Objective implements IloObjective {
		private final Expr expr = new Expr();

		@Override
		public void setExpr(IloNumExpr expr) {
			this.expr.terms.clear();
			this.expr.constant = 0;
			this.expr.add(1, expr);
		}
	}

	private static class Column implements IloColumn {
		private final List<Consumer<IloNumVar>> entries = new ArrayList<>();

		private Column(Consumer<IloNumVar> entry) {
			entries.add(entry);
		}

		@Override
		public IloColumn and(IloColumn column) {
			entries.addAll(((Column) column).entries);
			return this;
		}
	}

	private static class Conversion implements IloConversion {
		private final Var var;
		private final IloNumVarType type;

		private Conversion(Var var, IloNumVarType type) {
			this.var = var;
			this.type = type;
		}
	}

	private final List<Var> vars = new ArrayList<>();
	private final List<Row> rows = new ArrayList<>();
	private final Objective objective = new Objective();
	private final Map<IloNumVar, Double> values = new HashMap<>();
	private final Map<IloRange, Double> duals = new HashMap<>();
	private final Set<IloRange> conflict = new HashSet<>();
	private double objValue;

	/**
	 * The stream is ignored and nothing is printed; CPLEX writes its solver log to the stream
	 * passed here.
	 */
	public void setOut(OutputStream out) {
	}

	/** CPLEX's algorithm settings change no result here */
	public void setParam(String param, int value) {
	}

	public IloObjective addMinimize() {
		return objective;
	}

	/** releases the model, as CPLEX frees its native memory */
	public void end() {
		vars.clear();
		rows.clear();
		values.clear();
		duals.clear();
		conflict.clear();
	}

	// -------------------- variables and expressions --------------------

	public IloNumVar numVar(double lb, double ub, IloNumVarType type) {
		Var var = new Var(lb, ub, type);
		vars.add(var);
		return var;
	}

	/**
	 * The name is dropped, whereas CPLEX stores it on the variable; the same holds for the
	 * overload below.
	 */
	public IloNumVar numVar(double lb, double ub, IloNumVarType type, String name) {
		return numVar(lb, ub, type);
	}

	public IloNumVar numVar(IloColumn column, double lb, double ub, String name) {
		IloNumVar var = numVar(lb, ub, IloNumVarType.Float);
		((Column) column).entries.forEach(entry -> entry.accept(var));
		return var;
	}

	public IloNumVar[] numVarArray(int n, double lb, double ub, IloNumVarType type) {
		IloNumVar[] array = new IloNumVar[n];
		for (int i = 0; i < n; i++) {
			array[i] = numVar(lb, ub, type);
		}
		return array;
	}

	public IloNumVar[] numVarArray(int n, double lb, double ub) {
		return numVarArray(n, lb, ub, IloNumVarType.Float);
	}

	public IloColumn column(IloObjective objective, double coef) {
		return new Column(var -> ((Objective) objective).expr.addTerm(coef, var));
	}

	public IloColumn column(IloRange range, double coef) {
		return new Column(var -> ((Row) range).expr.addTerm(coef, var));
	}

	public IloLinearNumExpr linearNumExpr() {
		return new Expr();
	}

	public IloNumExpr prod(double factor, IloNumExpr expr) {
		return new Expr().add(factor, expr);
	}

	public IloNumExpr sum(IloNumExpr... exprs) {
		Expr sum = new Expr();
		for (IloNumExpr expr : exprs) {
			sum.add(1, expr);
		}
		return sum;
	}

	public IloNumExpr sum(double constant, IloNumExpr expr) {
		Expr sum = new Expr().add(1, expr);
		sum.constant += constant;
		return sum;
	}

	public IloNumExpr sum(IloNumExpr expr, double constant) {
		return sum(constant, expr);
	}

	public IloNumExpr diff(IloNumExpr expr1, IloNumExpr expr2) {
		return new Expr().add(1, expr1).add(-1, expr2);
	}

	public IloNumExpr scalProd(IloNumVar[] vars, double[] coefs) {
		Expr sum = new Expr();
		for (int i = 0; i < vars.length; i++) {
			sum.addTerm(coefs[i], vars[i]);
		}
		return sum;
	}

	public IloNumExpr scalProd(double[] coefs, IloNumVar[] vars) {
		return scalProd(vars, coefs);
	}

	// -------------------- constraints --------------------

	private IloRange addRange(IloNumExpr expr, double lb, double ub) {
		Row row = new Row(new Expr().add(1, expr), lb, ub);
		rows.add(row);
		return row;
	}

	public IloRange addGe(IloNumExpr expr, double lb) {
		return addRange(expr, lb, Double.MAX_VALUE);
	}

	public IloRange addLe(IloNumExpr expr, double ub) {
		return addRange(expr, -Double.MAX_VALUE, ub);
	}

	public IloRange addLe(IloNumExpr expr1, IloNumExpr expr2) {
		return addLe(diff(expr1, expr2), 0);
	}

	public IloRange addEq(IloNumExpr expr, double value) {
		return addRange(expr, value, value);
	}

	public IloRange addEq(IloNumExpr expr1, IloNumExpr expr2) {
		return addEq(diff(expr1, expr2), 0);
	}

	public IloConversion conversion(IloNumVar var, IloNumVarType type) {
		return new Conversion((Var) var, type);
	}

	public void add(IloConversion conversion) {
		((Conversion) conversion).var.type = ((Conversion) conversion).type;
	}

	public void delete(IloCopyable object) {
		vars.remove(object);
	}

	// -------------------- solving --------------------

	public boolean solve() throws IloException {
		return solve(new HashSet<>(), true);
	}

	/** solves the model without the rows left out, and without its objective for a feasibility check */
	private boolean solve(Set<IloRange> leftOut, boolean minimize) throws IloException {
		boolean integer = vars.stream().anyMatch(var -> var.type == IloNumVarType.Int);
		MPSolver solver = MPSolver.createSolver(integer ? "SCIP" : "GLOP");
		if (solver == null) {
			throw new IloException("OR-Tools has no " + (integer ? "SCIP" : "GLOP") + " solver");
		}
		try {
			Map<IloNumVar, MPVariable> mpVars = new HashMap<>();
			for (Var var : vars) {
				mpVars.put(var, solver.makeVar(bound(var.lb), bound(var.ub), var.type == IloNumVarType.Int, ""));
			}
			Map<IloRange, MPConstraint> mpRows = new HashMap<>();
			for (Row row : rows) {
				if (leftOut.contains(row)) {
					continue;
				}
				MPConstraint constraint = solver.makeConstraint(bound(row.lb) - row.expr.constant,
						bound(row.ub) - row.expr.constant);
				row.expr.terms.forEach((var, coef) -> {
					if (mpVars.containsKey(var)) {
						constraint.setCoefficient(mpVars.get(var), coef);
					}
				});
				mpRows.put(row, constraint);
			}
			objective.expr.terms.forEach((var, coef) -> {
				if (minimize && mpVars.containsKey(var)) {
					solver.objective().setCoefficient(mpVars.get(var), coef);
				}
			});
			solver.objective().setOffset(objective.expr.constant);
			solver.objective().setMinimization();

			MPSolver.ResultStatus status = solver.solve();
			values.clear();
			duals.clear();
			if (status != MPSolver.ResultStatus.OPTIMAL && status != MPSolver.ResultStatus.FEASIBLE) {
				return false;
			}
			objValue = solver.objective().value();
			for (Var var : vars) {
				values.put(var, clean(mpVars.get(var).solutionValue(), var));
			}
			if (!integer) {
				mpRows.forEach((row, constraint) -> duals.put(row, constraint.dualValue()));
			}
			return true;
		} finally {
			solver.delete();
		}
	}

	private static double bound(double value) {
		if (value >= Double.MAX_VALUE) {
			return MPSolver.infinity();
		}
		return value <= -Double.MAX_VALUE ? -MPSolver.infinity() : value;
	}

	private static double clean(double value, Var var) {
		double whole = Math.rint(value);
		if (Math.abs(value - whole) < TOLERANCE
				&& (var.type == IloNumVarType.Int || whole == var.lb || whole == var.ub)) {
			return whole;
		}
		return value;
	}

	public double getObjValue() {
		return objValue;
	}

	public double getValue(IloNumVar var) {
		return values.get(var);
	}

	public double[] getValues(IloNumVar[] vars) {
		return Arrays.stream(vars).mapToDouble(this::getValue).toArray();
	}

	public double[] getDuals(IloRange[] ranges) {
		return Arrays.stream(ranges).mapToDouble(duals::get).toArray();
	}

	// -------------------- conflicts --------------------

	/**
	 * Finds a minimal infeasible subset of the given constraints by a deletion
	 * filter: each constraint is left out in turn, and stays out while the rest
	 * is still infeasible.
	 */
	public boolean refineConflict(IloRange[] constraints, double[] prefs) throws IloException {
		// The prefs argument is ignored here, while CPLEX uses the preferences to choose which
		// constraints end up in the conflict; in this stub the conflict found depends only on the
		// order of the constraints array.
		conflict.clear();
		Set<IloRange> leftOut = new HashSet<>();
		if (solve(leftOut, false)) {
			return false;
		}
		for (IloRange constraint : constraints) {
			leftOut.add(constraint);
			if (solve(leftOut, false)) {
				leftOut.remove(constraint);
				conflict.add(constraint);
			}
		}
		return true;
	}

	/**
	 * Only Member and Excluded are ever returned, because the deletion filter always ends at a
	 * minimal set; CPLEX can also report possible members when its refinement stops early.
	 */
	public ConflictStatus[] getConflict(IloRange[] constraints) {
		return Arrays.stream(constraints)
				.map(constraint -> conflict.contains(constraint) ? ConflictStatus.Member : ConflictStatus.Excluded)
				.toArray(ConflictStatus[]::new);
	}
}
