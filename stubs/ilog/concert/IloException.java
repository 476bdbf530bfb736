// Stand-in for IBM CPLEX's Concert Java API (not available here): only what cplex.Solver calls; ilog.cplex.IloCplex hands the solving on to OR-Tools.
package ilog.concert;

public class IloException extends Exception {

	private static final long serialVersionUID = 1L;

	public IloException(String message) {
		super(message);
	}
}
