// Stand-in for the AWS Polly SDK: OutputFormat, the audio format a request asks for.
package com.amazonaws.services.polly.model;

public enum OutputFormat {
    /**
     * Only Mp3; the SDK also has Json, Ogg_vorbis and Pcm.
     */
    Mp3
}
