/*
 * Evaluates expressions against a single Entry held together with a DatasetController. evaluate
 * returns null when there is no entry. If the entry is an Evaluator, it receives a static key
 * computed once at class load plus the expression split into single characters. Otherwise the call
 * goes to Exporter.evaluate. lookupValue and formatValue return null.
 */
package unnamed;

import annotations.Exported;

/**Evaluates expressions against a context entry.
  */
public class ExpressionHandler implements ExpressionSource {
  private DatasetController handler ;
  private Entry context ;
  private final static String evaluatorArgument ;
  
  
  //  Decodes the argument passed to evaluating contexts.
  static {
    final char [] chars = "".toCharArray() ;
    int n = 0 ;
    if (chars.length > 0)
    do {
      // Each character is XORed with 16 and with a mask chosen by its position.
      chars[n] ^= 16 ^ maskFor(n) ;
      n++ ;
    } while (n < chars.length) ;
    evaluatorArgument = new String(chars).intern() ;
  }
  
  
  /**
   * The mask repeats every 7 positions, so positions 0 and 7 get the same value.
   */
  private static int maskFor(int position) {
    switch (position % 7) {
    case 0  : return 101 ;
    case 1  : return 21  ;
    case 2  : return 47  ;
    case 3  : return 68  ;
    case 4  : return 41  ;
    case 5  : return 28  ;
    default : return 38  ;
    }
  }
  
  
  public DatasetController getHandler() { return handler ; }

  
  public Entry getContext() { return context ; }


  public boolean isEnabled() { return true ; }
  
  
  @Exported public Object evaluate(String expression) {
    if(context == null) return null;

    String key = evaluatorArgument;
    
    if (context instanceof Evaluator) {
      // split("") yields one string per character, so "abc" becomes ["a", "b", "c"].
      return ((Evaluator) context).evaluate(key, expression.split(""));
    } else {
      return Exporter.evaluate(expression, context) ;
    }
  }

  
  @Exported public Object evaluateToString(String expression) {
    Object result = evaluate(expression) ;
    if (result == null) return new String("") ;
    return result.toString() ;
  }
   
  
  public Object lookupValue(String value) {
    return null ;
  }
  
  
  public String formatValue(String text) {
    return null ;
  }
  
  
  public ExpressionHandler(DatasetController handler, 
      Entry context
  ) {
    super();
    this.handler = handler;
    this.context = context;
  }
}
