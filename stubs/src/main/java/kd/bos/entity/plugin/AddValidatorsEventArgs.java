// Stand-in for the Kingdee Cosmic platform: where an operation plug-in adds its validators.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

    private final List<AbstractValidator> validators = new ArrayList<>();

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    /**
     * 平台一方：读出加入的校验器
     */
    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
