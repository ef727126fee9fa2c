package com.apps.balli.mywallet;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;

/**
 * Calculator dialog through which amounts are entered. It opens on GlobalConfig.costVal; done
 * works out any pending sum and hands the host activity, through OnDataPass, a plain number that
 * GlobalConfig.stringToFloat parses. Cancel hands nothing on. Numbers are shown in the default
 * locale's format, the one stringToFloat and floatToString use.
 */
public class CalcDialogFragment extends DialogFragment implements View.OnClickListener
{
	/**
	 * Implemented by the host activity, which gets the result of done.
	 */
	public interface OnDataPass
	{
		void onDataPass(String data);
	}

	private static final String ALLOW_NEGATIVE = "allowNegative";

	TextView txtInput;
	TextView txtStack;
	/**
	 * The number on display, as typed.
	 */
	String input;
	/**
	 * True when the next digit starts a new number: on opening, after an operator and after =.
	 */
	boolean fresh = true;
	/**
	 * The result so far, and the id of the operator key waiting for its second number (0 for none).
	 */
	float acc = 0;
	int op = 0;
	String opLabel = "";
	char decimalSep = new DecimalFormatSymbols().getDecimalSeparator();
	/**
	 * With true the result keeps its sign and the ± key is shown (opening and minimum balances).
	 */
	boolean allowNegative;

	public static CalcDialogFragment newInstance(boolean allowNegative)
	{
		CalcDialogFragment fragment = new CalcDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(ALLOW_NEGATIVE, allowNegative);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		allowNegative = getArguments().getBoolean(ALLOW_NEGATIVE, false);
		getDialog().setTitle(R.string.calculator);
		View view = inflater.inflate(R.layout.calc, container, false);

		txtInput = (TextView) view.findViewById(R.id.txtInput);
		txtStack = (TextView) view.findViewById(R.id.txtStack);
		int[] keys = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
				R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine,
				R.id.btnDecimal, R.id.btnPlus, R.id.btnMinus, R.id.btnMultiply, R.id.btnDivide,
				R.id.btnEqual, R.id.btnClear, R.id.btnBS, R.id.negBalBtn, R.id.btnCancel, R.id.btnDone};
		for (int key : keys)
		{
			view.findViewById(key).setOnClickListener(this);
		}
		Button decimalBtn = (Button) view.findViewById(R.id.btnDecimal);
		decimalBtn.setText(String.valueOf(decimalSep));
		if (!allowNegative)
		{
			view.findViewById(R.id.negBalBtn).setVisibility(View.GONE);
		}

		input = GlobalConfig.costVal;
		if (input == null || input.equals(""))
		{
			input = "0";
		}
		show();
		return view;
	}

	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.btnZero: digit("0"); break;
		case R.id.btnOne: digit("1"); break;
		case R.id.btnTwo: digit("2"); break;
		case R.id.btnThree: digit("3"); break;
		case R.id.btnFour: digit("4"); break;
		case R.id.btnFive: digit("5"); break;
		case R.id.btnSix: digit("6"); break;
		case R.id.btnSeven: digit("7"); break;
		case R.id.btnEight: digit("8"); break;
		case R.id.btnNine: digit("9"); break;
		case R.id.btnDecimal:
			if (fresh)
			{
				input = "0";
				fresh = false;
			}
			if (input.indexOf(decimalSep) < 0)
			{
				input += decimalSep;
			}
			break;
		case R.id.btnPlus:
		case R.id.btnMinus:
		case R.id.btnMultiply:
		case R.id.btnDivide:
			// A second operator straight after the first only replaces it.
			if (!fresh || op == 0)
			{
				applyPending();
			}
			op = id;
			opLabel = ((Button) v).getText().toString();
			input = GlobalConfig.floatToStringInitBal(acc);
			fresh = true;
			break;
		case R.id.btnEqual:
			equal();
			break;
		case R.id.btnClear:
			input = "0";
			acc = 0;
			op = 0;
			fresh = true;
			break;
		case R.id.btnBS:
			fresh = false;
			input = input.length() > 1 ? input.substring(0, input.length() - 1) : "0";
			if (input.equals("-"))
			{
				input = "0";
			}
			break;
		case R.id.negBalBtn:
			// After an operator the sign goes to the next number, otherwise to the one shown.
			if (fresh && op != 0)
			{
				input = "0";
			}
			fresh = false;
			input = input.startsWith("-") ? input.substring(1) : "-" + input;
			break;
		case R.id.btnCancel:
			dismiss();
			return;
		case R.id.btnDone:
			equal();
			float result = GlobalConfig.stringToFloat(input);
			String data = allowNegative ? GlobalConfig.floatToStringInitBal(result) : GlobalConfig.floatToString(result);
			((OnDataPass) getActivity()).onDataPass(data);
			dismiss();
			return;
		}
		show();
	}

	/**
	 * Adds a digit to the number on display; a lone 0 is replaced.
	 */
	private void digit(String d)
	{
		if (fresh)
		{
			input = "0";
			fresh = false;
		}
		if (input.equals("0"))
		{
			input = d;
		}
		else if (input.equals("-0"))
		{
			input = "-" + d;
		}
		else
		{
			input += d;
		}
	}

	/**
	 * Works out the pending operation with the number on display, or takes that number as the
	 * result when no operator waits.
	 */
	private void applyPending()
	{
		float x = GlobalConfig.stringToFloat(input);
		switch (op)
		{
		case R.id.btnPlus: acc += x; break;
		case R.id.btnMinus: acc -= x; break;
		case R.id.btnMultiply: acc *= x; break;
		// Dividing by zero gives 0, so no infinite or undefined amount is handed on.
		case R.id.btnDivide: acc = x == 0 ? 0 : acc / x; break;
		default: acc = x;
		}
	}

	private void equal()
	{
		if (op != 0)
		{
			applyPending();
			op = 0;
			input = GlobalConfig.floatToStringInitBal(acc);
		}
		fresh = true;
	}

	/**
	 * Shows the number being typed, and above it the result so far with the waiting operator.
	 */
	private void show()
	{
		txtInput.setText(input);
		txtStack.setText(op == 0 ? "" : GlobalConfig.floatToStringInitBal(acc) + " " + opLabel);
	}
}
