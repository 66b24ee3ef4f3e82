/*
 * Empty base class for the search, subscription and watch-info models; it adds no state.
 */
package com.brasario.models.web;

public class WebObject
{
}
