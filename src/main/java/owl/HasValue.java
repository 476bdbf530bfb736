package owl;

public class HasValue {

	/*• OBJECTHASVALUE(OBJECTPROPERTY(r) i) 
	entspricht SOME r {i}•
	 DATAHASVALUE(DATAPROPERTY(r) v) 
	 entspricht SOME r {v}, wobei v ein Literal ist.
	*/
  
  
}
