// Stand-in for IBM CPLEX's Concert Java API (not available here): only what cplex.Solver calls; ilog.cplex.IloCplex hands the solving on to OR-Tools.
package ilog.concert;

public interface IloColumn {
	IloColumn and(IloColumn column);
}
