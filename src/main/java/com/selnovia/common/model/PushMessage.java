package com.selnovia.common.model;

import core.model.BaseModel;

/**
 * A message sent by the push service, identified by its id.
 */
public class PushMessage extends BaseModel {
}
