/*
 * Abstract notification model that adds nothing to BaseModel.
 */
package app.notify;

import core.model.BaseModel;

public abstract class NotificationBase extends BaseModel {
}
