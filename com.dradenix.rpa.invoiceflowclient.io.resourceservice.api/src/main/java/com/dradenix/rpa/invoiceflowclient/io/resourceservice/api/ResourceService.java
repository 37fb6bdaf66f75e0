package com.dradenix.rpa.invoiceflowclient.io.resourceservice.api;

import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.GetResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PatchRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PatchResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PostResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutRequest;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.PutResult;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.dto.RequestParameters;
import com.dradenix.rpa.invoiceflowclient.io.resourceservice.api.exception.ResourceException;

import java.io.File;

/**
 * Specifies the exchange of information with a resource, such as fetching, reading and
 * modifying it.
 */
public interface ResourceService {
    /**
     * Fetch content that is located via a RequestParameters object.
     * @param requestParameters describes where the resource is located
     * @return the fetched resource as a file
     * @throws ResourceException when fetching a resource file from a specified location fails
     */
    File fetch(RequestParameters requestParameters) throws ResourceException;

    /**
     * Fetch content that is located via a getRequest object.
     * @param getRequest describes where the resource is located
     * @return the result of the get operation
     * @throws ResourceException when fetching a resource from a specified location fails
     */
    GetResult get(GetRequest getRequest) throws ResourceException;

    /**
     * Execute a put operation that is specified via the putRequest object.
     * @param putRequest holds the request parameters and a payload
     * @return the result code and, if any, the returned content
     * @throws ResourceException when the resource failed to be modified.
     */
    PutResult put(PutRequest putRequest) throws ResourceException;

    /**
     * Execute a post operation that is specified via the postRequest object.
     * @param postRequest describes the post operation
     * @return the result code of the operation
     * @throws ResourceException when the resource failed to be modified.
     */
    PostResult post(PostRequest postRequest) throws ResourceException;

    /**
     * Execute a patch operation that is specified via the patchRequest object.
     * @param patchRequest describes the patch operation
     * @return the result code of the operation
     * @throws ResourceException when the resource failed to be modified.
     */
    PatchResult patch(PatchRequest patchRequest) throws ResourceException;
}
