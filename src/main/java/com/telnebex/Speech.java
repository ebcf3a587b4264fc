/*
 * Plays an audio file through one shared MediaPlayer and encodes 16-bit PCM samples into AMR
 * bytes. StartPlay first tears down any player already running. Completion, playback errors and
 * setup failures all go to StopPlay, which releases the player and clears the shared field. The
 * float and short overloads pack samples into little-endian bytes and pass them to the byte
 * overload. That overload wraps them in an encoding stream built by reflection and writes the AMR
 * file header first.
 */
package com.telnebex;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

public class Speech {
    //##################################################################
    // ##Pcm语音播放
    private static MediaPlayer player=null;
    /**
     * setDataSource, prepare and start must run in this order, since start needs a prepared
     * player; prepare is synchronous and blocks the caller until loading ends.
     */
    public static void StartPlay(String filePath){
        if(player!=null)
            StopPlay();
        Log.d("Unity", "enter StartPlayer");
        player = new MediaPlayer();
        try {
            // 设置播放结束监听
            Log.d("Unity", "bind listener");
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer arg0) {
                    StopPlay();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    // After an error the player is released rather than reused, so each StartPlay
                    // builds a new one.
                    StopPlay();
                    return false;
                }
            });
            // 设置要播放的文件
            Log.d("Unity", "set data source");
            player.setDataSource(filePath);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.d("Unity", "播放失败:" + e.getMessage());
            StopPlay();
        }
    }
    public static void StopPlay(){
        if(player!=null) {
            try {
                player.stop();
            } catch (Exception ex) {
            } finally {
                // Released and cleared even when stop() throws, for example when the player was
                // never prepared, so the next call starts fresh.
                player.release();
                player = null;
            }
        }
    }
    //==================================================================================
    // pcm转amr, [-1f, 1f]

    public static byte[] ConvertPcm2Amr(float []pcm, int start, int len){
        // Two bytes per sample: 0.5f becomes (short)16383.5, which is 16383 or 0x3FFF, and is
        // stored as 0xFF then 0x3F.
        byte[] bytes = new byte[len * 2];
        for(int i=0; i<len; ++i){
            short nS = (short)(pcm[start+i] * Short.MAX_VALUE);
            // low byte first
            bytes[i*2] = (byte) nS;
            // The shift keeps the sign and the byte cast drops higher bits, so -1 (0xFFFF) is
            // stored as 0xFF, 0xFF.
            bytes[i*2+1] = (byte)( nS >> 8 );
        }
        return ConvertPcm2Amr(bytes, 0, bytes.length);
    }
    public static byte[] ConvertPcm2Amr(short[] pcm, int start, int len){
        byte[] bytes = new byte[len*2];
        for(int i=0; i<len; ++i){
            short nS = pcm[start+i];
            bytes[2*i] = (byte) nS;
            bytes[2*i+1] = (byte) ( nS >> 8 ) ;
        }
        return ConvertPcm2Amr(bytes, 0, bytes.length);
    }
    /**
     * Loads the platform's AMR encoder stream by class name. If the class cannot be found or
     * built, the exception is swallowed and null is returned.
     */
    private static InputStream createAmrInputStream(InputStream pcmInput){
        try {
            final Class<?> encoderClass = Class.forName("android.media.AmrInputStream");
            final Constructor<?> constructor = encoderClass.getConstructor(InputStream.class);
            return (InputStream)constructor.newInstance(pcmInput);
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Returns null if the encoder cannot be created or anything throws while reading. On success
     * the result starts with the six-byte "#!AMR\n" header, followed by the encoded frames. Both
     * streams are closed in finally, whatever the outcome.
     */
    public static byte[] ConvertPcm2Amr(byte[] pcm, int start, int len){
        InputStream pis = null;
        ByteArrayOutputStream bos = null;
        byte[] ret=null;
        try {
            pis = createAmrInputStream(new ByteArrayInputStream(pcm, start, len));
            if(null == pis)
                return ret;
            // len is only the starting capacity.
            bos = new ByteArrayOutputStream(len);
            final byte[] header = new byte[] {'#','!','A','M','R','\n'};
            bos.write(header);              // head of amr header
            final byte buffer[] = new byte[1024];
            // Reads until the stream reports its end (-1); 0 means the encoder has no output ready
            // yet. The output buffer grows beyond len as needed.
            for (int retLen = 0; (retLen = pis.read(buffer)) >= 0; ) {
                bos.write( buffer, 0, retLen );
            }
            ret = bos.toByteArray();
        } catch (Exception e) {
        } finally {
            try {
                if(pis != null)
                    pis.close();
            } catch (IOException e) {
            }
            try {
                if(bos != null)
                    bos.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }
}
