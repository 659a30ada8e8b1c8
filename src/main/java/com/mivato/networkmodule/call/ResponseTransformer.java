package com.mivato.networkmodule.call;

public abstract  class ResponseTransformer<I,O> {
    public abstract O transform(I response) throws Exception;
}
