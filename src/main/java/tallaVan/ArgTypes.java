package tallaVan;

/**
	Argument kinds of the rule solver. The low nibble is the base type,
	the bits 0xf00 say which kinds of shape a picked shape may be.
*/
public interface ArgTypes
{
	int kPOINT2D		= 1;
	int kRADIUS			= 2;
	int kDIAMETER		= 3;
	int kLENGTH			= 4;
	int kVERTICAL		= 5;
	int kHORIZONTAL		= 6;
	int kANGLE			= 7;
	int kDANGLE			= 8;
	int kPARALLEL		= 9;
	int kEXTENDSTO		= 10;
	int kORTHOGONALTO	= 11;
	int kTANGENTTO		= 12;
	int kSHAPE			= 13;
	int kNUMBEROF		= 14;
	int kPERCENTAGE		= 15;

	int kOTHER			= 0x100;
	int kLINE			= 0x200;
	int kARC			= 0x400;
	int kCIRCLE			= 0x800;

	int kTYPEMASK		= 0xf;
	int kSHAPEMASK		= 0xf00;
}
