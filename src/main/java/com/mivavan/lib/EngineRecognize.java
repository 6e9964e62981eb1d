/*
 * Holds one process-wide UtteranceEvaluation, built once in the static initializer, plus a static
 * flag that callers set and read to track whether the engine is initialized.
 */
package com.mivavan.lib;

public class EngineRecognize {
    
    private static  UtteranceEvaluation mUttStore;
    private static  boolean isEngineInitialize = false;

    public EngineRecognize() 
    {
    }
    
    static 
    {
        mUttStore = new UtteranceEvaluation();
    }
    
    public static UtteranceEvaluation getUtteranceEvaluation() 
    {
        return mUttStore;
    }

    public static void setEngineInitialize(boolean engineInitialize) {
        isEngineInitialize = engineInitialize;
    }

    public static boolean isEngineInitialize() {
        return isEngineInitialize;
    }
}
