/*
 * Records 16 kHz mono 16-bit PCM from the microphone and feeds it to the shared
 * UtteranceEvaluation from EngineRecognize, then turns the evaluator's output into a graded score.
 * recordAndRecog runs after a caller sets the status to "RecordStart". It sets end-point options
 * from the script length and sets the script. It then streams 640-byte chunks until
 * ProcessInputBuffer returns 1 or more or a read comes up short, and releases the recorder. The
 * last result stays in mProcessInputBuffer for the caller to pass to recogResultScore, while frame
 * energy updates a loudness index.
 */
package com.mivavan.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

public class EngineRecord 
{
    private static final String TAG = "EngineRecord";
    private boolean isDeviceOpen = false;
    /**
     * Clearing this ends the read loop after the current chunk; a short read clears it too, and
     * while false recordAndRecog does nothing.
     */
    public boolean isThreadRunning = true;
    AudioRecord audioRecord = null;

    UtteranceEvaluation uttStore = new UtteranceEvaluation();
    private static final int mFrequency = 16000;
    private static final int mChannelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Also passed to SetScriptText; AudioRecord.ERROR_BAD_VALUE here means no new recorder is
     * built.
     */
    private static final int mBufferSize = AudioRecord.getMinBufferSize(mFrequency, mChannelConfiguration, mAudioEncoding);
    private String mTrailingSilenceSec = "50";
    private String mCurrentScript = "";
    
    
    static final int REQUIRE_EVALUATION_SCORE = 1;
    static final int NOT_REQUIRE_EVALUATION_SCORE = 0;
    static final int SET_REQUIRE_EVALUATION_SCORE = 1;
    private String recordStatus = "Ready";
    
    private int mResourceIndex = 0;  
    /**
     * Last ProcessInputBuffer result, or 5 after a short read and 0 after an exception; 1 or more
     * ends the read loop.
     */
    private int mProcessInputBuffer = 0;
    public int Score = 0;
    
    public void setRecordStatus(String status){        
        this.recordStatus = status;
    }
    
    public String getRecordStatus(){
        return recordStatus;
    }
    
    public void startParentActivity(){
        return;
    }
    
    
	public void recordAndRecog(String currentScript) {
        mCurrentScript = currentScript;
        
        // Switching to "Recording" at once means a repeated call does nothing until the status is
        // set back to "RecordStart".
        if(getRecordStatus().equals("RecordStart") && isThreadRunning){
            setRecordStatus("Recording");
                
            
            Log.d(TAG, "recordAndRecog 진입");
            
            try 
            {
                // Splitting on the empty pattern yields one element per character; when the first
                // element is not blank an empty one is prepended, so "abc" gives length 4.
                String[] sentenceWords = currentScript.split("");
                
                if (sentenceWords != null && sentenceWords[0].trim().length() > 0 ) {
                    String[] sentenceWords2 = new String[sentenceWords.length+1];
                    sentenceWords2[0] = "";
                    System.arraycopy(sentenceWords, 0, sentenceWords2, 1, sentenceWords.length);
                    sentenceWords = sentenceWords2;
                }
                
                // Set TrailingSilence
                if (sentenceWords.length <= 50)
                {
                    mTrailingSilenceSec = "50";
                }
                else if(sentenceWords.length <= 80)
                {
                    mTrailingSilenceSec = "80";
                }
                else
                {
                    mTrailingSilenceSec = "120";
                }
                
                Log.d(TAG, "Trailing Silence Check [SCRIPT] : " + mCurrentScript);
                Log.d(TAG, "Trailing Silence Check [SECOND] : " + mTrailingSilenceSec + "ms");
                EngineRecognize.getUtteranceEvaluation().SetConfig("EPD_LEN_TRAILINGSILENCE", mTrailingSilenceSec);
                EngineRecognize.getUtteranceEvaluation().SetConfig("DEPD_ENABLE", "1");
                EngineRecognize.getUtteranceEvaluation().SetConfig("CHILD_DEPD_AVERAGE_PHONE_CONFIDENCE", "0.6 0.2"); 
                
                Log.d(TAG, "Sentence["+currentScript+"]");
                
                // The return value is kept because -1 selects the stop-and-restart branch below
                // when the new recorder is not initialized.
                int script = EngineRecognize.getUtteranceEvaluation().SetScriptText(currentScript, mBufferSize, REQUIRE_EVALUATION_SCORE);
                Log.d(TAG, "script[" + script + "]");

                String GetScriptText = EngineRecognize.getUtteranceEvaluation().GetCurrentScriptText();
                Log.d(TAG, "GetCurrentScriptText[" + GetScriptText + "]");

                // Although the buffer holds four minimum sizes, each read fills only its first 640
                // bytes, which is 320 samples or 20 ms at 16 kHz.
                byte[] inputBuffer = new byte[mBufferSize*4];
                Log.i("INPUT BUFFER", "inputBuffer[" + inputBuffer + "]");
                Log.i("BUFFER SIZE", "bufferSize[" + mBufferSize*4 + "]");
                Arrays.fill(inputBuffer, (byte)0);

                if (mBufferSize != AudioRecord.ERROR_BAD_VALUE)
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, mFrequency, mChannelConfiguration, mAudioEncoding, mBufferSize);
                
                if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) 
                {
                    audioRecord.startRecording();
                }
                else if (script == -1)
                {
                    // restart recording after stop
                    audioRecord.stop();
                    audioRecord.startRecording();
                }
                else
                {
                    // The finally block still runs on this return and sets "Finished" while
                    // isThreadRunning is true.
                    recognizeStopProcess();
                    return;
                }
                
                isDeviceOpen = true;
                int bufferReadResult = 0;

                int readingCnt = 0;
                
                do
                {
                    // Anything but a full 640 bytes, including a negative error code, stores 5 and
                    // stops the loop; since 5 is at least 1, recogResultScore will still try to
                    // score.
                    bufferReadResult = audioRecord.read(inputBuffer, 0, 640);
                    if (bufferReadResult != 640)
                    {
                        setProcessInputBuffer(5);
                        isThreadRunning = false; // when exception then thread finish
                        break;
                    }       
                    
                    setProcessInputBuffer(EngineRecognize.getUtteranceEvaluation().ProcessInputBuffer(inputBuffer, bufferReadResult));
                    
                    readingCnt++;
                    if(readingCnt % 5 == 0){
                        onLoudnessEnergy(EngineRecognize.getUtteranceEvaluation().GetFrameEnergy());
                    }                                                       
                }while ((getProcessInputBuffer()<1) && isThreadRunning);
                
                if(isDeviceOpen){
                    Log.d(TAG, "AudioRecord["+audioRecord.getState()+"]");
                    
                    if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
                        audioRecord.stop();
                    }
                    if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
                        audioRecord.release();
                    }
                    isDeviceOpen = false;
                }
            }// end of try
            catch (Exception ex) {
                ex.printStackTrace();
                // Below 1, so the caller's recogResultScore reports a failed recognition (-1)
                // instead of scoring an earlier result.
                setProcessInputBuffer(0);

                Log.d("LEE", "ex:::::::"+ex.getMessage());
            }
            finally {
                Log.d(TAG,"150626 isThreadRunning : "+isThreadRunning);
                Log.d(TAG,"150626 getProcessInputBuffer() : "+getProcessInputBuffer());
                
                // When recording succeeded
                if (isThreadRunning)
                    setRecordStatus("Finished");
            }
        }
    }
    
    /**
     * Runs every fifth chunk, about every 100 ms of audio. Energy of 20 or less gives -1; above
     * that it is divided by 80, or set to 5000 when over 5000, and setResourceIndex caps it at 5,
     * so 21 to 79 gives 0, 160 gives 2, and 400 or 6000 give 5.
     */
    private void onLoudnessEnergy(final int loudness){
        if(loudness > 20){
            setResourceIndex(loudness > 5000 ? 5000 : loudness / 80);
        }else{
            setResourceIndex(-1);
        }
    }
    
    private void setResourceIndex(int i){
        mResourceIndex = i > 5 ? 5 : i;
    }
    
    public int getResourceIndex(){
        return mResourceIndex;
    }
    
    public void recognizeStopProcess(){
        EngineRecognize.getUtteranceEvaluation().StopProcess();
        
        // UtteranceEvaluation StopProcess 와 Finalize 사이에 0.1초(100 milli seconds) 대기
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public void recognizeFinalize(){
        recognizeStopProcess();
        EngineRecognize.getUtteranceEvaluation().Finalize();
    }
    
    private void setProcessInputBuffer(int processInputBuffer){
        mProcessInputBuffer = processInputBuffer;
    }
    
    public int getProcessInputBuffer(){
        return mProcessInputBuffer;
    }
    
    /**
     * Returns -1 when processBuffer is below 1, -2 when StopProcess reports -1, and otherwise the
     * engine score mapped through SetSpeakScore, after a second StopProcess call.
     */
    public int recogResultScore(final int processBuffer){
            
        if(processBuffer>=1)
        {
            if(EngineRecognize.getUtteranceEvaluation().StopProcess()== -1){
                Log.d(TAG, "음성 입력이 없습니다. (음성구간검출 실패)");
                return -2;
            }    

            EngineRecognize.getUtteranceEvaluation().StopProcess();

            int cScore = getScore();
            return getEvaluation(cScore);
            
        }
        else
        {
            Log.d(TAG, "음성 인식 실패");
            return -1;
        }
    }
    
    /**
     * Returns 0 with fewer than one word; age 0 uses GetUttScore_opt, age 1 uses GetUttScore, any
     * other age leaves 0.
     */
    private int getScore(){
        int noWord = EngineRecognize.getUtteranceEvaluation().GetNoWords();
        if(noWord < 1){
            return 0;
        }
        // "N" only for age 0 with a cutoff of 400 or more: cutoff 450 gives "N", cutoff 350 gives
        // "K".
        String opt = "K";
        int cutLine = ScoreCutOffPoint.getScoreCutOffPoint();
        if(cutLine >=400  && 
                ScoreCutOffPoint.getSpeakerAge() == 0){
            opt = "N";
        }   
        Log.d(TAG, "OPT["+opt+"]");
        
        int score = 0;
        
        if(ScoreCutOffPoint.getSpeakerAge() == 0)
        {
            score =  EngineRecognize.getUtteranceEvaluation().GetUttScore_opt(opt);
        }

        if(ScoreCutOffPoint.getSpeakerAge() == 1)
        {
            score = EngineRecognize.getUtteranceEvaluation().GetUttScore();
        }
        
        Score = score; 
        Log.d(TAG, "150515 score : "+score);
        Log.d(TAG, "150515 cutLine : "+cutLine);
        Log.d(TAG, "150515 speakerLevel : "+ScoreCutOffPoint.getSpeakerAge());
        Log.d(TAG, "150515 opt : "+opt);
        return score;
    }
    
    private int getEvaluation(final int score) {
        int performance = SetSpeakScore.getSpeakScore(score);
        return performance;
    }
}
