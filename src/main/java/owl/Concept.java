package owl;

import main.Conjunction;
import main.Disjunction;

public interface Concept {

  public static final Long idRange = 1000000L;
  
  /*each concept is stored into a disjunction,
   *  e.g. A becomes A
   *  AorB becomes A or B
   *  */
  public Disjunction asDisjunction();
  
  public Conjunction asConjunction();
  
  public Long getID();
}
